/*
 * Runs ready once the unlock predicate holds, either at once or from a subscribed change callback,
 * and then unsubscribes. Atomic flags limit ready to one call and unsubscribe to one call, even
 * when callbacks race with run.
 */
package net.renvezo.legacygametools.startup

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class UnlockStartup(
    private val isUnlocked: () -> Boolean,
    private val subscribe: (onUnlockChanged: () -> Unit) -> () -> Unit,
) {
    fun run(ready: () -> Unit) {
        if (isUnlocked()) {
            ready()
            return
        }

        val completed = AtomicBoolean(false)
        val disposed = AtomicBoolean(false)
        val unsubscribeRef = AtomicReference<(() -> Unit)?>(null)

        fun dispose() {
            // A callback that fires inside subscribe finds no reference yet and returns here; run
            // disposes afterwards instead.
            val unsubscribe = unsubscribeRef.get() ?: return
            if (disposed.compareAndSet(false, true)) {
                unsubscribe()
            }
        }

        fun check() {
            if (isUnlocked() && completed.compareAndSet(false, true)) {
                dispose()
                ready()
            }
        }

        unsubscribeRef.set(subscribe(::check))
        // The callback may have completed before subscribe returned; release the subscription now.
        if (completed.get()) {
            dispose()
        } else {
            // Rechecks to catch an unlock that happened before the subscription existed.
            check()
        }
    }
}
