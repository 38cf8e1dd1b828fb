// The start: SEKAI's process under Robolectric, loaded by the framework stand-in. Run it with
// mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
package net.renvezo.legacygametools

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.unity3d.player.UnityPlayer
import io.github.libxposed.api.XposedFramework
import java.io.File
import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import org.robolectric.shadows.ShadowLog

/** The hosts' part: Android installs the module and the games, and a game calls ConfigProvider. */
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    val focus = UnityPlayer::class.java.getDeclaredMethod("windowFocusChanged", Boolean::class.java)

    /** Installs a copy of the built module APK, which [change] may alter first. */
    fun installModule(change: (FileSystem) -> Unit = {}) {
        val apk = File.createTempFile("module", ".apk")
        File("target/module.apk").copyTo(apk, overwrite = true)
        FileSystems.newFileSystem(apk.toPath()).use(change)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.sourceDir = apk.path
    }

    /** Installs [game] and returns the context of its process, which is ConfigProvider's caller. */
    fun game(game: String, versionCode: Long = 200005, versionName: String = "1.0.0"): Context {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = game
            longVersionCode = versionCode
            this.versionName = versionName
            applicationInfo = ApplicationInfo().apply { packageName = game }
        })
        ShadowBinder.setCallingUid(10_200)
        shadowOf(app.packageManager).setPackagesForUid(10_200, game)
        return object : ContextWrapper(app) {
            override fun getPackageName() = game
        }
    }

    /** The views under [view], itself first. */
    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    fun status(game: String) = app.getSharedPreferences("settings", 0).getString("$game.status", null)

    /** Runs what the main thread has, then the next 1500 ms. */
    fun idle() = shadowOf(Looper.getMainLooper()).run {
        idle()
        idleFor(Duration.ofMillis(1500))
    }
}

@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        Host.installModule()
        Host.game(Games.D4U)
        val sekai = XposedFramework(Host.game(Games.SEKAI))
        sekai.start()
        Host.idle()
        println("SEKAI status stored 1500 ms after attach: ${Host.status(Games.SEKAI)}")
        sekai.call(Host.focus, UnityPlayer(), true)
        sekai.hotReload()
        println("SEKAI status stored after window focus and hot reload: ${Host.status(Games.SEKAI)}")
        println("The settings screen shows:")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (view in Host.views(screen.window.decorView)) if (view is TextView) {
            println((if (view is Switch) if (view.isChecked) "[on] " else "[off] " else "") + view.text)
        }
    }
}
