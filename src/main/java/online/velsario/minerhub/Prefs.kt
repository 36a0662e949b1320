package online.velsario.minerhub

import android.content.Context
import android.content.SharedPreferences

/** Small key-value store: panel base URL, session token, last event, notification and theme toggles. */
class Prefs(context: Context) {
    /**
     * apply() writes in the background, so a value set here reads back at once but may not be on
     * disk yet.
     */
    private val sp = context.getSharedPreferences("minerhub", Context.MODE_PRIVATE)

    /**
     * Surrounding spaces and trailing slashes are stripped on save, so paths can be appended
     * directly. Reads return the default until a value is set.
     */
    var panel: String
        get() = sp.getString("panel", "https://dashboard.example") ?: "https://dashboard.example"
        set(v) = sp.edit().putString("panel", v.trim().trimEnd('/')).apply()

    /**
     * An empty string means no token is stored.
     */
    var token: String
        get() = sp.getString("token", "") ?: ""
        set(v) = sp.edit().putString("token", v).apply()

    var lastEvent: Long
        get() = sp.getLong("last_event", 0)
        set(v) = sp.edit().putLong("last_event", v).apply()

    /** Push notifications on/off (default on). */
    var notify: Boolean
        get() = sp.getBoolean("notify", true)
        set(v) = sp.edit().putBoolean("notify", v).apply()

    /** Dark theme on/off (default on). */
    var dark: Boolean
        get() = sp.getBoolean("dark", true)
        set(v) = sp.edit().putBoolean("dark", v).apply()

    /** "Update available" snooze: the version being skipped and until when. */
    var snoozeVersion: String
        get() = sp.getString("snooze_version", "") ?: ""
        set(v) = sp.edit().putString("snooze_version", v).apply()

    /**
     * This is in epoch millis, compared with System.currentTimeMillis(). With 0, snoozed() is
     * always false.
     */
    var snoozeUntil: Long
        get() = sp.getLong("snooze_until", 0)
        set(v) = sp.edit().putLong("snooze_until", v).apply()

    /** True while this exact version is snoozed and the window hasn't expired. */
    fun snoozed(version: String): Boolean =
        version == snoozeVersion && System.currentTimeMillis() < snoozeUntil
}
