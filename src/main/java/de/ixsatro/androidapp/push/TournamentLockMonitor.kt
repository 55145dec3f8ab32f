/*
 * Polls the scoring status of the current tournament on a background coroutine and turns the
 * answer into Compose state that the UI observes. The status can trigger an admin force logout, a
 * lock logout (skipped for the "captain" actor type) or a personal message. The logout flags stay
 * set until acknowledgeLockNotice clears them. start replaces any running poll, and the loop ends
 * on its own once a logout happens or the tournament id or bearer token is missing.
 */
package de.ixsatro.androidapp.push

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsPersonalMessage
import de.ixsatro.androidapp.data.network.GlsApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.math.min

/**
 * Polling-Monitor für Force-Logout, Turnier-Lock und persönliche Durchsagen.
 *
 * Fragt im 5-Sekunden-Takt `GlsApiClient.fetchScoringStatus` ab; bei
 * Fehlern wird das Intervall bis zum Faktor 8 verlängert.
 */
object TournamentLockMonitor {
    /**
     * Base wait between polls; the actual wait is this times the current backoff factor.
     */
    private const val BASE_INTERVAL_MS = 5_000L
    private const val MAX_BACKOFF_FACTOR = 8L

    private val scope = CoroutineScope(Dispatchers.IO)
    private var pollJob: Job? = null

    /**
     * Holds only the most recently dismissed message id, so the poll loop does not show that
     * message again while the server still returns it.
     */
    private var lastDismissedMessageId: Int? = null

    /**
     * These flags are set only by pollLoop, before AuthSession.logout runs, so the login screen
     * can explain why the session ended.
     */
    var wasLoggedOutDueToLock by mutableStateOf(false)
        private set

    var wasForceLoggedOutByAdmin by mutableStateOf(false)
        private set

    var activePersonalMessage: GlsPersonalMessage? by mutableStateOf(null)
        private set

    /**
     * Stops any previous job first, so at most one loop started here polls at a time.
     */
    fun start(context: Context) {
        stop()
        pollJob = scope.launch { pollLoop(context) }
    }

    fun stop() {
        pollJob?.cancel()
        pollJob = null
    }

    fun acknowledgeLockNotice() {
        wasLoggedOutDueToLock = false
        wasForceLoggedOutByAdmin = false
    }

    /**
     * Schließt die gerade sichtbare Durchsage lokal. Sind Turnier und
     * Token vorhanden, wird der Server im Hintergrund benachrichtigt.
     */
    fun dismissPersonalMessage(context: Context) {
        val msg = activePersonalMessage
        val tid = AuthSession.tournamentId
        val bearer = AuthSession.bearerToken(context)
        if (msg == null || tid == null || bearer == null) {
            activePersonalMessage = null
            return
        }
        // Recorded before clearing, so a poll that returns this message again does not bring it
        // back; a failed server call is ignored.
        lastDismissedMessageId = msg.id
        activePersonalMessage = null
        scope.launch {
            try {
                GlsApiClient(AuthSession.baseUrlString)
                    .dismissPersonalMessage(bearer, tid, msg.id)
            } catch (_: Exception) {
            }
        }
    }

    internal suspend fun pollLoop(context: Context) {
        // Reset to 1 after every successful fetch and doubled after every failed one.
        var backoffFactor = 1L
        while (scope.isActive) {
            val tid = AuthSession.tournamentId
            val bearer = AuthSession.bearerToken(context)
            // Without a tournament or token there is nothing to poll, so the loop ends and must be
            // restarted via start.
            if (tid == null || bearer == null) return

            var failed = false
            try {
                val status = GlsApiClient(AuthSession.baseUrlString)
                    .fetchScoringStatus(bearer, tid)
                backoffFactor = 1L

                // A force logout is checked first, so it wins over a lock when both are reported.
                when {
                    status.forceLogout == true -> {
                        PushNotificationManager.handleLogout(context)
                        wasForceLoggedOutByAdmin = true
                        AuthSession.logout(context)
                        return
                    }
                    status.locked && AuthSession.actorType != "captain" -> {
                        PushNotificationManager.handleLogout(context)
                        wasLoggedOutDueToLock = true
                        AuthSession.logout(context)
                        return
                    }
                    else -> {
                        val incoming = status.personalMessage
                        if (incoming != null) {
                            // Assigns only a new id, which avoids needless state updates and keeps
                            // a dismissed message hidden.
                            if (activePersonalMessage?.id != incoming.id &&
                                lastDismissedMessageId != incoming.id
                            ) {
                                activePersonalMessage = incoming
                            }
                        } else {
                            // A missing message on the server also hides any message still shown
                            // locally.
                            activePersonalMessage = null
                        }
                    }
                }
            } catch (_: Exception) {
                failed = true
            }

            // Nach Fehlern verdoppelt sich das Intervall, höchstens bis MAX_BACKOFF_FACTOR
            if (failed) backoffFactor = min(backoffFactor * 2, MAX_BACKOFF_FACTOR)
            if (!scope.isActive) return
            // Example: three failures in a row give factors 2, 4 and 8 (waits of 10, 20 and 40 s);
            // further failures stay at 40 s, and one success returns to 5 s.
            delay(BASE_INTERVAL_MS * backoffFactor)
        }
    }
}
