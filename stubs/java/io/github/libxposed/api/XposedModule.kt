// Stand-in for the module API of the Xposed framework (io.github.libxposed.api), which no registry
// serves here: only the members that HookEntry calls. XposedFramework, beside it, is the framework.
package io.github.libxposed.api

import android.content.pm.ApplicationInfo
import android.util.Log
import java.lang.reflect.Method

interface XposedInterface {
    interface HookHandle {
        fun unhook()
    }

    interface Chain {
        val args: List<Any?>
        fun proceed(): Any?
    }

    fun interface Hooker {
        fun intercept(chain: Chain): Any?
    }

    interface HookBuilder {
        fun setId(id: String): HookBuilder
        fun intercept(hooker: Hooker): HookHandle
    }
}

interface XposedModuleInterface {
    interface ModuleLoadedParam {
        val processName: String
    }

    interface PackageReadyParam {
        val packageName: String
        val isFirstPackage: Boolean
        val classLoader: ClassLoader
    }

    interface HotReloadingParam {
        var savedInstanceState: Any?
    }

    interface HotReloadedParam : ModuleLoadedParam {
        val savedInstanceState: Any?
        val oldHookHandles: List<XposedInterface.HookHandle>
    }

    fun onModuleLoaded(param: ModuleLoadedParam) {}
    fun onPackageReady(param: PackageReadyParam) {}
    fun onHotReloading(param: HotReloadingParam): Boolean = false
    fun onHotReloaded(param: HotReloadedParam) {}
}

abstract class XposedModule : XposedModuleInterface {
    internal lateinit var framework: XposedFramework

    val moduleApplicationInfo: ApplicationInfo
        get() = framework.moduleInfo

    fun hook(origin: Method): XposedInterface.HookBuilder = framework.hook(origin)

    fun log(priority: Int, tag: String, msg: String, tr: Throwable? = null) {
        Log.println(priority, tag, if (tr == null) msg else "$msg\n${Log.getStackTraceString(tr)}")
    }
}
