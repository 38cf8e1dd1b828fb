/*
 * Builds named single-thread executors that run queued tasks one at a time, in submission order.
 */
package net.renvezo.legacygametools

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object BackgroundExecutors {
    fun serial(name: String, daemon: Boolean = false, idleMillis: Long = 30_000L): ThreadPoolExecutor {
        // Core timeout lets the lone thread exit after idleMillis of idleness; the next task
        // starts a new one.
        return ThreadPoolExecutor(
            1,
            1,
            idleMillis,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(),
            { runnable -> Thread(runnable, name).apply { isDaemon = daemon } },
        ).also { it.allowCoreThreadTimeOut(true) }
    }
}
