package de.ixsatro.androidapp.push

import android.content.Context
import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.GlsApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

object PushNotificationManager {

    private const val TAG = "GlsPush"
    /**
     * SupervisorJob keeps one failed sync from cancelling the scope for later launches. Also the
     * app-level scope for the registration after login, which must outlive the login screen.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held in memory only. It stays null until a token has been fetched or delivered.
     */
    private var deviceToken: String? = null

    /**
     * Holt das aktuelle FCM-Token und registriert es beim Server, sofern ein aktives
     * Turnier vorliegt.
     */
    suspend fun registerForCurrentTournament(context: Context) {
        try {
            // Suspends until the Firebase task completes. On failure it throws and the previous
            // token is kept.
            deviceToken = FirebaseMessaging.getInstance().token.await()
            syncWithServerIfPossible(context)
        } catch (error: Exception) {
            Log.w(TAG, "FCM-Token konnte nicht abgerufen werden", error)
        }
    }

    /** Wird von GlsFirebaseMessagingService aufgerufen, wenn FCM ein neues Token vergibt. */
    fun onNewToken(context: Context, token: String) {
        deviceToken = token
        // onNewToken is not suspending, so the sync runs in the background scope.
        scope.launch { syncWithServerIfPossible(context) }
    }

    suspend fun syncWithServerIfPossible(context: Context) {
        // Returns without registering if the token, tournament or bearer is missing. A later call
        // syncs again.
        val token = deviceToken ?: return
        val tournamentId = AuthSession.tournamentId ?: return
        val bearer = AuthSession.bearerToken(context) ?: return
        try {
            GlsApiClient(AuthSession.baseUrlString)
                .registerPushToken(bearer, tournamentId, token, "android")
        } catch (error: Exception) {
            Log.w(TAG, "Push-Token-Registrierung fehlgeschlagen", error)
        }
    }

    /** Meldet das Gerät beim Server ab. */
    suspend fun handleLogout(context: Context) {
        val bearer = AuthSession.bearerToken(context) ?: return
        try {
            // deviceToken may still be null here.
            GlsApiClient(AuthSession.baseUrlString).logout(bearer, deviceToken)
        } catch (error: Exception) {
            Log.w(TAG, "Push-Token-Abmeldung fehlgeschlagen", error)
        }
    }
}
