/*
 * Loads the built module APK into fake game processes through the XposedFramework stub. The tests
 * check which methods HookEntry hooks and which status it stores in each case. Each test starts a
 * process and idles the main looper so that delayed work runs before the checks.
 */
package net.renvezo.legacygametools

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.UserManager
import com.unity3d.player.UnityPlayer
import io.github.libxposed.api.XposedFramework
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HookEntryTest {
    /**
     * XposedFramework.start calls this method last, so it is the first hooked method a game
     * reaches.
     */
    private val attach = Application::class.java.getDeclaredMethod("attach", Context::class.java)
    /**
     * XposedFramework extracts the APK's lib/arm64-v8a entries into the process's
     * nativeLibraryDir, so deleting or changing this entry alters what the module finds.
     */
    private val library = "lib/arm64-v8a/liblegacycompat.so"

    @Before
    fun installModule() = Host.installModule()

    /**
     * Idling runs the main thread's queue and the next 1500 ms, so statuses stored after a delay
     * are visible.
     */
    private fun started(game: Context, processName: String = game.packageName, firstPackage: Boolean = true) =
        XposedFramework(game).apply {
            start(processName, firstPackage)
            Host.idle()
        }

    @Test
    fun sekaiWaitsForWindowFocusAtItsSupportedVersionAlone() {
        // At the default version "1.0.0" both attach and window focus are hooked, and SEKAI stays
        // "waiting" until focus arrives.
        assertEquals(listOf(attach, Host.focus), started(Host.game(Games.SEKAI)).hooked)
        assertEquals("waiting", Host.status(Games.SEKAI))
        XposedFramework(Host.game(Games.SEKAI)).apply {
            start()
            call(Host.focus, UnityPlayer(), true)
            Host.idle()
        }
        assertEquals("active", Host.status(Games.SEKAI))
        // At "1.0.1" only attach is hooked, and the "active" stored earlier is left as it was.
        assertEquals(listOf(attach), started(Host.game(Games.SEKAI, versionName = "1.0.1")).hooked)
        assertEquals("active", Host.status(Games.SEKAI))
    }

    @Test
    fun disabledGamesAndMissingLibrariesAreReported() {
        Host.app.getSharedPreferences("settings", 0).edit().putBoolean(Games.SEKAI, false).commit()
        started(Host.game(Games.SEKAI))
        assertEquals("disabled", Host.status(Games.SEKAI))
        // With the library deleted from the APK, D4U reports "load_failed".
        Host.installModule { Files.delete(it.getPath(library)) }
        started(Host.game(Games.D4U))
        assertEquals("load_failed", Host.status(Games.D4U))
    }

    @Test
    fun d4djIsConfiguredWithItsCertificate() {
        val d4dj = Host.game(Games.D4U)
        // With the certificate file in its external files dir, D4U becomes "active" without any
        // focus event.
        File(d4dj.getExternalFilesDir(null), "local-grpc-ca.pem").writeText("certificate")
        started(d4dj)
        assertEquals("active", Host.status(Games.D4U))
    }

    @Test
    fun onlyTheGamesMainProcessAndFirstPackageAreConfigured() {
        val sekai = Host.game(Games.SEKAI)
        // A ":remote" process and a non-first package get no hooks and store nothing.
        assertEquals(emptyList<Any>(), started(sekai, "${Games.SEKAI}:remote").hooked)
        assertEquals(emptyList<Any>(), started(sekai, firstPackage = false).hooked)
        assertNull(Host.status(Games.SEKAI))
    }

    @Test
    fun configurationWaitsForTheFirstUnlockAndReloadIsRefusedUntilThen() {
        val users = shadowOf(Host.app.getSystemService(UserManager::class.java))
        users.setUserUnlocked(false)
        val sekai = started(Host.game(Games.SEKAI))
        assertNull(Host.status(Games.SEKAI))
        // Before unlock nothing is stored and a hot reload is refused.
        assertFalse(sekai.hotReload())
        users.setUserUnlocked(true)
        Host.app.sendBroadcast(Intent(Intent.ACTION_USER_UNLOCKED))
        Host.idle()
        assertEquals("waiting", Host.status(Games.SEKAI))
        assertTrue(shadowOf(Host.app).registeredReceivers.isEmpty())
    }

    @Test
    fun hotReloadCarriesStateOverUnlessTheLibraryChanged() {
        val sekai = started(Host.game(Games.SEKAI))
        // After a reload only the focus hook remains. A focus event then still ends "active", but
        // a changed library makes the next reload refuse.
        assertTrue(sekai.hotReload())
        assertEquals(listOf(Host.focus), sekai.hooked)
        sekai.call(Host.focus, UnityPlayer(), true)
        assertTrue(sekai.hotReload())
        assertEquals("active", Host.status(Games.SEKAI))
        Host.installModule { Files.write(it.getPath(library), byteArrayOf(0)) }
        assertFalse(sekai.hotReload())
    }
}
