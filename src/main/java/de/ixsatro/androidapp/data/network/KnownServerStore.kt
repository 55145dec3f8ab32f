package de.ixsatro.androidapp.data.network

import android.content.Context
import androidx.compose.runtime.mutableStateOf

/**
 * Remembers the server base url the app has connected to before, persisted in shared
 * preferences and mirrored into a compose [mutableStateOf] so readers recompose on change.
 *
 * Call [restore] once before reading [baseUrlString].
 */
object KnownServerStore {
    private const val PREFS_FILE = "gls_known_server_prefs"
    private const val KEY = "gls_known_base_url"

    private val baseUrlStringState = mutableStateOf<String?>(null)
    private var initialized = false

    /** The remembered base-url string, or null when never connected or after [forget]. */
    val baseUrlString: String? get() = baseUrlStringState.value

    /** Loads the remembered base-url string synchronously; later calls do nothing. */
    fun restore(context: Context) {
        // The flag is set before loading, so a later call never overwrites state that remember or
        // forget already changed.
        if (initialized) return
        initialized = true
        val prefs = context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        baseUrlStringState.value = prefs.getString(KEY, null)
    }

    /** Remembers [baseUrl], unless it is already the remembered one. */
    fun remember(context: Context, baseUrl: String) {
        // Before restore runs, the state is still null, so this compares against null and writes
        // anyway.
        if (baseUrl == baseUrlString) return
        // State changes first so readers recompose at once; apply() writes the file in the
        // background.
        baseUrlStringState.value = baseUrl
        val prefs = context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY, baseUrl).apply()
    }

    /** Forgets the remembered base-url string. */
    fun forget(context: Context) {
        baseUrlStringState.value = null
        val prefs = context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        prefs.edit().remove(KEY).apply()
    }
}
