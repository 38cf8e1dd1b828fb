/*
 * Serves per-game settings to supported games through ContentProvider.call. The caller names its
 * package as the argument and must run under that package's uid. It then either reads its flags
 * from the private "settings" preferences or reports a status, which is stored with a timestamp.
 * query and getType return null, and insert, update and delete throw.
 */
package net.renvezo.legacygametools

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle

class ConfigProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "net.renvezo.legacygametools.config"
        @JvmField
        val URI: Uri = Uri.parse("content://$AUTHORITY")
    }

    override fun onCreate(): Boolean = true
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw UnsupportedOperationException()

    override fun call(method: String, game: String?, extras: Bundle?): Bundle {
        // A null or unsupported name fails here, before any uid check.
        val pkg = game?.takeIf { Games.supported(it) } ?: throw IllegalArgumentException("Unknown game")
        // Only the game itself may read or report its own settings.
        val callerPkg = requireNotNull(context).packageManager.getPackagesForUid(Binder.getCallingUid())
        // A shared uid can map to several packages; the check passes when the named game is among
        // them.
        if (callerPkg == null || !callerPkg.contains(pkg)) throw SecurityException("Target game required")
        val prefs = requireNotNull(context).getSharedPreferences("settings", Context.MODE_PRIVATE)
        val reply = Bundle()
        when (method) {
            "read" -> {
                // The enable flag is keyed by the bare package name and defaults to true when
                // never set.
                reply.putBoolean("enabled", prefs.getBoolean(pkg, true))
                // SEKAI-only flags are always false for any other game, whatever is stored.
                reply.putBoolean(
                    "prevent_life_loss",
                    Games.SEKAI == pkg && prefs.getBoolean("sekai.prevent_life_loss", true),
                )
                reply.putBoolean(
                    "title_tap",
                    Games.SEKAI == pkg && prefs.getBoolean("sekai.title_tap", true),
                )
                reply.putBoolean(
                    "fast_transition",
                    Games.SEKAI == pkg && prefs.getBoolean("sekai.fast_transition", true),
                )
            }

            "report" -> {
                val extra = extras ?: throw IllegalArgumentException("Unknown operation")
                // A missing status or one outside this list is stored as "unknown"; for example,
                // "crashed" becomes "unknown".
                val status = extra.getString("status", "unknown")
                    .takeIf { it in listOf("active", "ready", "waiting", "disabled", "unsupported_engine", "signature_mismatch", "hook_failed", "load_failed") }
                    ?: "unknown"
                // Keys are "<pkg>.status" and "<pkg>.updated" (wall-clock millis); apply writes
                // asynchronously.
                prefs.edit().putString("$pkg.status", status).putLong("$pkg.updated", System.currentTimeMillis()).apply()
            }

            else -> throw IllegalArgumentException("Unknown operation")
        }
        // For "report" the returned bundle is empty.
        return reply
    }
}
