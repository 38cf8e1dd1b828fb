package net.renvezo.legacygametools

import android.os.Handler
import java.util.concurrent.FutureTask

object MainThreadReload {
    /**
     * Runs [block] on the handler's thread and returns its result: inline when already on that
     * thread, and false when that thread cannot take it.
     */
    fun run(handler: Handler, block: () -> Boolean): Boolean {
        if (handler.looper.isCurrentThread) return block()
        val task = FutureTask(block)
        return handler.post(task) && task.get()
    }
}
