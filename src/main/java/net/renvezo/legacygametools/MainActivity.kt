/*
 * Builds the module's settings screen in code and shows what each game last reported. onCreate
 * lays out one vertical list. Each game in Games.PACKAGES gets its label, a switch, a status line
 * and a launch button. SEKAI also gets its extra switches. Every switch writes straight to the
 * "settings" preferences, which ConfigProvider reads. onResume fills the status lines from the
 * "<game>.status" and "<game>.updated" values in those same preferences.
 */
package net.renvezo.legacygametools

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import java.text.DateFormat

class MainActivity : Activity() {
    /**
     * Lazy because an Activity has no base context until it is attached, so getSharedPreferences
     * cannot run at construction.
     */
    private val prefs by lazy { getSharedPreferences("settings", MODE_PRIVATE) }
    /**
     * Each game's package maps to its status line, which onCreate creates empty and onResume
     * fills.
     */
    private val statuses = mutableMapOf<String, TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FrameworkServiceConnection.register(this)
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        // Both helpers append to the list, so views appear in the order of these calls.
        fun text(id: Int) = list.addView(TextView(this).apply { setText(id) })
        fun switch(id: Int, key: String) = list.addView(Switch(this).apply {
            setText(id)
            // Every switch defaults to on, as ConfigProvider reads it.
            isChecked = prefs.getBoolean(key, true)
            // Each toggle is stored at once with no save step; MainActivityTest clicks a switch
            // and reads the new value back through ConfigProvider.
            setOnCheckedChangeListener { _, on -> prefs.edit().putBoolean(key, on).apply() }
        })
        listOf(R.string.heading, R.string.description, R.string.setup, R.string.scope_note).forEach(::text)
        for (game in Games.PACKAGES) {
            // getApplicationInfo throws when the game is not installed. runCatching turns that
            // into null, so the label falls back to the package name and the button is disabled.
            val info = runCatching { packageManager.getApplicationInfo(game, 0) }.getOrNull()
            list.addView(TextView(this).apply {
                text = info?.loadLabel(packageManager) ?: game
                textSize = 20f
            })
            // The key is the bare package name, which ConfigProvider reports as "enabled".
            switch(R.string.compatibility, game)
            if (game == Games.SEKAI) {
                switch(R.string.prevent_life_loss, "sekai.prevent_life_loss")
                text(R.string.prevent_life_loss_note)
                switch(R.string.title_tap, "sekai.title_tap")
                switch(R.string.fast_transition, "sekai.fast_transition")
                text(R.string.fast_transition_note)
            }
            // An empty line is added here to hold the game's place; onResume writes its text.
            statuses[game] = TextView(this).also(list::addView)
            list.addView(Button(this).apply {
                setText(R.string.open_game)
                isEnabled = info != null
                // With no launch intent, the click does nothing.
                setOnClickListener { packageManager.getLaunchIntentForPackage(game)?.let(::startActivity) }
            })
        }
        text(R.string.restart_note)
        list.addView(Button(this).apply {
            setText(R.string.about)
            setOnClickListener {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("${getString(R.string.app_name)} ${BuildConfig.VERSION_NAME}")
                    .setMessage("${getString(R.string.source)}\n\n${getString(R.string.licenses)}")
                    .setPositiveButton(R.string.close, null)
                    .show()
            }
        })
        setContentView(ScrollView(this).apply { addView(list) })
    }

    override fun onResume() {
        super.onResume()
        for ((game, view) in statuses) {
            val installed = runCatching { packageManager.getPackageInfo(game, 0) }.isSuccess
            // An uninstalled game shows as not installed, whatever status is still stored for it.
            val status = if (installed) prefs.getString("$game.status", null) else "not_installed"
            // Statuses not listed fall to Failed. For example, "load_failed" or the "unknown" that
            // ConfigProvider stores for unlisted reports both read "Last status: Failed".
            val label = when (status) {
                "not_installed" -> R.string.not_installed
                null -> R.string.not_run
                "active", "ready" -> R.string.active
                "waiting" -> R.string.waiting
                "disabled" -> R.string.disabled
                "unsupported_engine" -> R.string.unsupported
                else -> R.string.failed
            }
            // The date is appended only when the game is installed and has reported, so the
            // default of 0 is never shown.
            val updated = prefs.getLong("$game.updated", 0)
            view.text = "${getString(R.string.last_status)}: ${getString(label)}" +
                if (installed && status != null) " (${DateFormat.getDateTimeInstance().format(updated)})" else ""
        }
    }
}
