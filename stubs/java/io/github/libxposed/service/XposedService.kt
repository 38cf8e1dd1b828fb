// Working replacement for io.github.libxposed:service, which no registry serves here: the framework
// side binds a service with bind() and ends it with died(); each registered listener hears of both,
// also one registered after the bind.
package io.github.libxposed.service

open class XposedService(
    open val apiVersion: Int,
    open val frameworkName: String,
    open val frameworkVersionCode: Long,
)

object XposedServiceHelper {
    interface OnServiceListener {
        fun onServiceBind(service: XposedService)
        fun onServiceDied(service: XposedService)
    }

    private val listeners = mutableListOf<OnServiceListener>()
    private var bound: XposedService? = null

    @Synchronized
    fun registerListener(listener: OnServiceListener) {
        listeners += listener
        bound?.let(listener::onServiceBind)
    }

    @Synchronized
    fun bind(service: XposedService) {
        bound = service
        listeners.forEach { it.onServiceBind(service) }
    }

    @Synchronized
    fun died() {
        val service = bound ?: return
        bound = null
        listeners.forEach { it.onServiceDied(service) }
    }
}
