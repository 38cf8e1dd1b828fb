/*
 * Checks the settings screen against statuses reported through ConfigProvider and its switches'
 * effect on "read". It also checks the log lines that FrameworkServiceConnection writes as the
 * XposedServiceHelper stub binds, fails and dies.
 */
package net.renvezo.legacygametools

import android.os.Bundle
import android.widget.Switch
import android.widget.TextView
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun screenShowsStatusesAndItsSwitchesReachConfigProvider() {
        val sekai = Host.game(Games.SEKAI)
        // A "load_failed" report from SEKAI is stored before the screen is built, so it should
        // read as Failed.
        sekai.contentResolver.call(ConfigProvider.URI, "report", Games.SEKAI, Bundle().apply { putString("status", "load_failed") })
        val views = Host.views(Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView)
        val texts = views.filterIsInstance<TextView>()
        // Text from " (" on is cut to drop the date. The first game is not installed here; the
        // second, SEKAI, shows its failure.
        assertEquals(
            listOf("Last status: Not installed", "Last status: Failed"),
            texts.map { it.text.toString().substringBefore(" (") }.filter { it.startsWith("Last status") },
        )
        assertEquals(listOf(false, true), texts.filter { it.text == "Open game" }.map { it.isEnabled })
        // Index 1 is SEKAI's switch. Clicking turns it from its default on to off, so "read" gives
        // enabled false.
        texts.filterIsInstance<Switch>().filter { it.text == "Compatibility" }[1].performClick()
        assertFalse(sekai.contentResolver.call(ConfigProvider.URI, "read", Games.SEKAI, null)!!.getBoolean("enabled"))
    }

    @Test
    fun frameworkServiceConnectionLogsBindUnreadableMetadataAndDeath() {
        FrameworkServiceConnection.register(Host.app)
        XposedServiceHelper.bind(XposedService(101, "Framework", 7))
        awaitLog("CONNECTED net.renvezo.legacygametools api=101 framework=Framework version=7")
        // A frameworkName that throws stands for a service whose metadata cannot be read.
        XposedServiceHelper.bind(object : XposedService(101, "Framework", 7) {
            override val frameworkName: String get() = throw IllegalStateException("binder died")
        })
        awaitLog("METADATA_UNAVAILABLE net.renvezo.legacygametools")
        XposedServiceHelper.died()
        awaitLog("DISCONNECTED net.renvezo.legacygametools")
    }

    /**
     * Polls up to 100 times, 20 ms apart, so a line logged a little later still counts.
     */
    private fun awaitLog(message: String) {
        repeat(100) {
            if (ShadowLog.getLogsForTag("OneUIModsBinder").any { it.msg == message }) return
            Thread.sleep(20)
        }
        fail("no log: $message")
    }
}
