// Stand-in for the Xposed framework, which loads this module into a game's process: it creates the
// entry class that the module APK's META-INF/xposed/java_init.list names, calls its callbacks, keeps
// the hooks it installs and runs them as a chain when the game calls a hooked method.
package io.github.libxposed.api

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import io.github.libxposed.api.XposedInterface.HookHandle
import io.github.libxposed.api.XposedModuleInterface.HotReloadedParam
import io.github.libxposed.api.XposedModuleInterface.HotReloadingParam
import io.github.libxposed.api.XposedModuleInterface.ModuleLoadedParam
import io.github.libxposed.api.XposedModuleInterface.PackageReadyParam
import java.lang.reflect.Method
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipFile

/** One started game process, [game] being its context and [gameLoader] its class loader. */
class XposedFramework(
    private val game: Context,
    private val gameLoader: ClassLoader = XposedFramework::class.java.classLoader,
    module: String = "net.renvezo.legacygametools",
) {
    /** The installed module; its native libraries are extracted anew for each process. */
    internal val moduleInfo = ApplicationInfo(game.packageManager.getApplicationInfo(module, 0)).apply {
        nativeLibraryDir = Files.createTempDirectory("lib").toString()
        ZipFile(sourceDir).use { zip ->
            for (entry in zip.entries()) if (entry.name.startsWith("lib/arm64-v8a/") && !entry.isDirectory) {
                val target = Path.of(nativeLibraryDir, entry.name.substringAfterLast('/'))
                zip.getInputStream(entry).use { Files.copy(it, target) }
            }
        }
    }
    private val hooks = mutableListOf<Hook>()
    private lateinit var param: Param
    private lateinit var module: XposedModule
    val hooked: List<Method>
        get() = hooks.map { it.origin }

    private inner class Hook(val origin: Method, val hooker: XposedInterface.Hooker) : HookHandle {
        override fun unhook() {
            hooks.remove(this)
        }
    }

    private class Param(
        override val processName: String,
        override val packageName: String,
        override val classLoader: ClassLoader,
        override val isFirstPackage: Boolean,
        override val oldHookHandles: List<HookHandle> = emptyList(),
    ) : ModuleLoadedParam, PackageReadyParam, HotReloadingParam, HotReloadedParam {
        override var savedInstanceState: Any? = null
    }

    /** Loads the module into the process, then the game attaches its Application. */
    fun start(processName: String = game.packageName, isFirstPackage: Boolean = true) {
        param = Param(processName, game.packageName, gameLoader, isFirstPackage)
        module = newModule()
        module.onModuleLoaded(param)
        module.onPackageReady(param)
        call(Application::class.java.getDeclaredMethod("attach", Context::class.java), Application(), game)
    }

    /** The game calls [origin]: its hooks run in the order installed, the last proceed() runs it. */
    fun call(origin: Method, target: Any?, vararg args: Any?): Any? =
        proceed(hooks.filter { it.origin == origin }, origin, target, args.toList())

    private fun proceed(chain: List<Hook>, origin: Method, target: Any?, args: List<Any?>): Any? {
        if (chain.isEmpty()) return origin.apply { isAccessible = true }.invoke(target, *args.toTypedArray())
        return chain[0].hooker.intercept(object : XposedInterface.Chain {
            override val args = args
            override fun proceed() = proceed(chain.drop(1), origin, target, args)
        })
    }

    /** The old instance saves its state; when it agrees, a new instance gets it and the old hooks. */
    fun hotReload(): Boolean {
        val reload = Param(param.processName, param.packageName, gameLoader, true, hooks.toList())
        if (!module.onHotReloading(reload)) return false
        module = newModule().also { it.onHotReloaded(reload) }
        return true
    }

    internal fun hook(origin: Method) = object : XposedInterface.HookBuilder {
        override fun setId(id: String) = this
        override fun intercept(hooker: XposedInterface.Hooker): HookHandle = Hook(origin, hooker).also { hooks += it }
    }

    private fun newModule(): XposedModule {
        val entry = ZipFile(moduleInfo.sourceDir).use { zip ->
            zip.getInputStream(zip.getEntry("META-INF/xposed/java_init.list")).reader().readLines().first()
        }
        return (Class.forName(entry).getDeclaredConstructor().newInstance() as XposedModule).also { it.framework = this }
    }
}
