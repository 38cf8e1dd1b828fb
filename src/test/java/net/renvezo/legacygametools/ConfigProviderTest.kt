/*
 * Drives ConfigProvider through ContentResolver.call with a faked binder caller. The tests check
 * default and stored switch values, how reported statuses are stored, and which calls are refused.
 */
package net.renvezo.legacygametools

import android.content.Context
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class ConfigProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val options = listOf("enabled", "prevent_life_loss", "title_tap", "fast_transition")

    /**
     * Maps calling uid 10_123 to [caller], which defaults to [game] so a game asks about itself. A
     * null caller maps the uid to no package.
     */
    private fun call(method: String, game: String?, extras: Bundle? = null, caller: String? = game): Bundle {
        ShadowBinder.setCallingUid(10_123)
        shadowOf(context.packageManager).setPackagesForUid(10_123, *listOfNotNull(caller).toTypedArray())
        return context.contentResolver.call(ConfigProvider.URI, method, game, extras)!!
    }

    /**
     * Reports [status] and returns what was stored; a null status sends a bundle without a
     * "status" key.
     */
    private fun status(game: String, status: String?): String? {
        call("report", game, Bundle().apply { status?.let { putString("status", it) } })
        return prefs.getString("$game.status", null)
    }

    @Test
    fun readGivesDefaultsThenStoredSwitchesAndSekaiOptionsToSekaiAlone() {
        // Order is enabled, prevent_life_loss, title_tap, fast_transition, and every one defaults
        // to true.
        assertEquals(listOf(true, true, true, true), call("read", Games.SEKAI).let { r -> options.map(r::getBoolean) })
        prefs.edit().putBoolean(Games.SEKAI, false).putBoolean("sekai.title_tap", false).commit()
        // With the SEKAI switch and title_tap off, the reply is false, true, false, true.
        assertEquals(listOf(false, true, false, true), call("read", Games.SEKAI).let { r -> options.map(r::getBoolean) })
        // D4U keeps its own default switch but gets false for the SEKAI-only options.
        assertEquals(listOf(true, false, false, false), call("read", Games.D4U).let { r -> options.map(r::getBoolean) })
    }

    @Test
    fun reportKeepsListedStatusesAndStoresAnyOtherAsUnknown() {
        assertEquals("waiting", status(Games.D4U, "waiting"))
        assertEquals(true, prefs.getLong("${Games.D4U}.updated", 0) > 0)
        // "crashed" is not a listed status, so it is stored as "unknown"; a missing status is too.
        assertEquals("unknown", status(Games.D4U, "crashed"))
        assertEquals("active", status(Games.D4U, "active"))
        assertEquals("unknown", status(Games.D4U, null))
    }

    @Test
    fun refusesUnknownGamesOtherCallersMissingExtrasAndUnknownMethods() {
        // Refused in order: an unlisted package, a null game, a caller other than the game, a uid
        // with no package, a report without extras and an unknown method.
        assertThrows(IllegalArgumentException::class.java) { call("read", "com.example.game") }
        assertThrows(IllegalArgumentException::class.java) { call("read", null, caller = Games.SEKAI) }
        assertThrows(SecurityException::class.java) { call("read", Games.SEKAI, caller = Games.D4U) }
        assertThrows(SecurityException::class.java) { call("read", Games.SEKAI, caller = null) }
        assertThrows(IllegalArgumentException::class.java) { call("report", Games.SEKAI) }
        assertThrows(IllegalArgumentException::class.java) { call("write", Games.SEKAI) }
    }
}
