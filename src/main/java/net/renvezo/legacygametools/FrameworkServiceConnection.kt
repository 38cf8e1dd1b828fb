/*
 * Registers for Xposed framework service callbacks once per process and logs when the service
 * binds or dies, tagged with this app's package name.
 */
package net.renvezo.legacygametools

import android.content.Context
import android.util.Log
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import java.util.concurrent.atomic.AtomicBoolean

object FrameworkServiceConnection {
    private const val TAG = "OneUIModsBinder"
    private val registered = AtomicBoolean()
    private val worker by lazy { BackgroundExecutors.serial("XposedServiceMetadata", daemon = true) }

    fun register(context: Context) {
        // compareAndSet turns repeated or concurrent calls into no-ops, so only one listener is
        // ever added.
        if (!registered.compareAndSet(false, true)) return
        val packageName = context.packageName
        XposedServiceHelper.registerListener(object : XposedServiceHelper.OnServiceListener {
            override fun onServiceBind(service: XposedService) {
                // Service metadata is read on a daemon serial worker, off the callback thread; a
                // RuntimeException from it is logged as a warning instead of escaping.
                worker.execute {
                    try {
                        Log.i(TAG, "CONNECTED $packageName api=${service.apiVersion} framework=${service.frameworkName} version=${service.frameworkVersionCode}")
                    } catch (error: RuntimeException) {
                        Log.w(TAG, "METADATA_UNAVAILABLE $packageName", error)
                    }
                }
            }

            override fun onServiceDied(service: XposedService) {
                Log.w(TAG, "DISCONNECTED $packageName")
            }
        })
    }
}
