/*
 * Holds back [ready] until the user's first unlock. UnlockStartup gets the unlock check and a way
 * to listen for ACTION_USER_UNLOCKED. The lambda that UnlockStartup gets back unregisters that
 * receiver, and HookEntryTest finds no receivers left after the unlock.
 */
package net.renvezo.legacygametools.startup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.UserManager

class FirstUnlockGate {
    /** Runs [ready] once the user has unlocked the device: at once, or after the first unlock. */
    fun run(context: Context, ready: () -> Unit) {
        val users = requireNotNull(context.getSystemService(UserManager::class.java))
        UnlockStartup(users::isUserUnlocked) { onUnlockChanged ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = onUnlockChanged()
            }
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_USER_UNLOCKED))
            return@UnlockStartup { context.unregisterReceiver(receiver) }
        }.run(ready)
    }
}
