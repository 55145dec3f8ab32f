/*
 * Holds the login session as Compose-observable fields and keeps it on disk in two places: the
 * bearer token in SecureTokenStore and everything else in a private SharedPreferences file. store
 * writes both places and the fields. restore reads them back once per process at startup. logout
 * deletes both and resets the fields. TournamentLockMonitor is started whenever a session becomes
 * active and stopped on logout.
 */
package de.ixsatro.androidapp.auth

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import de.ixsatro.androidapp.push.TournamentLockMonitor

/** Aktive Session inkl. bearer token. Bearer token liegt im
 * verschlüsselten Speicher; alle übrigen Session-Daten in normalen
 * SharedPreferences. */
object AuthSession {
    /**
     * The key constants below name entries in this plain file, except TOKEN_KEY, which is looked
     * up in SecureTokenStore.
     */
    private const val PREFS_FILE = "gls_session_prefs"
    private const val TOKEN_KEY = "gls_bearer_token"
    private const val BASE_URL_KEY = "gls_base_url"
    private const val DISPLAY_NAME_KEY = "gls_display_name"
    private const val ACTOR_TYPE_KEY = "gls_actor_type"
    private const val TOURNAMENT_ID_KEY = "gls_tournament_id"
    private const val TOURNAMENT_NAME_KEY = "gls_tournament_name"
    private const val TOURNAMENT_FORMAT_KEY = "gls_tournament_format"
    private const val TEAM_ID_KEY = "gls_team_id"
    private const val PLAYER_ID_KEY = "gls_player_id"
    private const val CAN_MANAGE_TOURNAMENTS_KEY = "gls_can_manage_tournaments"

    /**
     * Compose state lets UI that reads these fields recompose when they change; the private
     * setters leave store, restore and logout as the only writers.
     */
    var isLoggedIn by mutableStateOf(false)
        private set
    var displayName by mutableStateOf("")
        private set
    var actorType by mutableStateOf("")
        private set
    var baseUrlString by mutableStateOf("")
        private set
    var tournamentId by mutableStateOf<Int?>(null)
        private set
    var tournamentName by mutableStateOf("")
        private set
    var tournamentFormat by mutableStateOf("")
        private set
    /** id des zugeordneten Teams, falls vorhanden. */
    var teamId by mutableStateOf<Int?>(null)
        private set
    /** id des eingeloggten Spielers, falls vorhanden. */
    var playerId by mutableStateOf<Int?>(null)
        private set
    /** Darf Turniere verwalten. */
    var canManageTournaments by mutableStateOf(false)
        private set

    /**
     * The token is read from the encrypted store on every call and not cached, so after logout it
     * is null at once; it is also null when the store cannot be opened.
     */
    fun bearerToken(context: Context): String? =
        SecureTokenStore.get(context.applicationContext, TOKEN_KEY)

    /** Session beim App-Start aus dem verschlüsselten Speicher + den
     * SharedPreferences wiederherstellen. */
    private var initialized = false
    fun restore(context: Context) {
        // The flag is set before anything is read, so later calls do nothing even if the first one
        // failed or found no session; a later login goes through store, which ignores the flag.
        if (initialized) return
        initialized = true
        try {
            val app = context.applicationContext
            val prefs = app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val token = SecureTokenStore.get(app, TOKEN_KEY)
            val savedUrl = prefs.getString(BASE_URL_KEY, null)
            // Token and base URL are both required; if either is missing or empty, every field
            // keeps its default and isLoggedIn stays false.
            if (token.isNullOrEmpty() || savedUrl.isNullOrEmpty()) return

            baseUrlString = savedUrl
            displayName = prefs.getString(DISPLAY_NAME_KEY, "") ?: ""
            actorType = prefs.getString(ACTOR_TYPE_KEY, "") ?: ""
            // Ids are saved as ints, and -1 is the default when the key is missing; only positive
            // values count, so -1 or a stored 0 becomes null while 7 stays 7. Team and player ids
            // below follow the same rule.
            val tid = prefs.getInt(TOURNAMENT_ID_KEY, -1)
            tournamentId = if (tid > 0) tid else null
            tournamentName = prefs.getString(TOURNAMENT_NAME_KEY, "") ?: ""
            tournamentFormat = prefs.getString(TOURNAMENT_FORMAT_KEY, "") ?: ""
            val tmid = prefs.getInt(TEAM_ID_KEY, -1)
            teamId = if (tmid > 0) tmid else null
            val pid = prefs.getInt(PLAYER_ID_KEY, -1)
            playerId = if (pid > 0) pid else null
            canManageTournaments = prefs.getBoolean(CAN_MANAGE_TOURNAMENTS_KEY, false)
            isLoggedIn = true
            // Beim Start einer bestehenden Session den Turnier-Monitor starten.
            TournamentLockMonitor.start(app)
        } catch (e: Exception) {
            // Fehler beim Wiederherstellen werden nur geloggt.
            android.util.Log.e("AuthSession", "Session-Wiederherstellung fehlgeschlagen", e)
        }
    }

    fun store(
        context: Context,
        token: String,
        baseUrl: String,
        displayName: String,
        actorType: String,
        tournamentId: Int?,
        tournamentName: String = "",
        tournamentFormat: String = "",
        teamId: Int? = null,
        playerId: Int? = null,
        canManageTournaments: Boolean = false,
    ) {
        val app = context.applicationContext
        SecureTokenStore.set(app, TOKEN_KEY, token)
        app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
            .putString(BASE_URL_KEY, baseUrl)
            .putString(DISPLAY_NAME_KEY, displayName)
            .putString(ACTOR_TYPE_KEY, actorType)
            .putString(TOURNAMENT_NAME_KEY, tournamentName)
            .putString(TOURNAMENT_FORMAT_KEY, tournamentFormat)
            .apply {
                // Each Kotlin apply block returns the editor so the chain continues; a null id
                // removes its key, so an id from an earlier session is not kept. Only the final
                // apply() commits, and it writes asynchronously.
                if (tournamentId != null) putInt(TOURNAMENT_ID_KEY, tournamentId)
                else remove(TOURNAMENT_ID_KEY)
            }
            .apply {
                if (teamId != null) putInt(TEAM_ID_KEY, teamId) else remove(TEAM_ID_KEY)
            }
            .apply {
                if (playerId != null) putInt(PLAYER_ID_KEY, playerId) else remove(PLAYER_ID_KEY)
            }
            .putBoolean(CAN_MANAGE_TOURNAMENTS_KEY, canManageTournaments)
            .apply()

        // The fields are set even if the token write failed, since SecureTokenStore only logs that
        // failure; the session is then active now, but restore would not bring it back.
        this.baseUrlString = baseUrl
        this.displayName = displayName
        this.actorType = actorType
        this.tournamentId = tournamentId
        this.tournamentName = tournamentName
        this.tournamentFormat = tournamentFormat
        this.teamId = teamId
        this.playerId = playerId
        this.canManageTournaments = canManageTournaments
        this.isLoggedIn = true
        TournamentLockMonitor.start(app)
    }

    fun logout(context: Context) {
        val app = context.applicationContext
        SecureTokenStore.delete(app, TOKEN_KEY)
        app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().clear().apply()
        isLoggedIn = false; displayName = ""; actorType = ""; baseUrlString = ""
        tournamentId = null; tournamentName = ""; tournamentFormat = ""
        teamId = null; playerId = null; canManageTournaments = false
        TournamentLockMonitor.stop()
    }
}
