/*
 * Sends a referee message from a UI callback. Each call launches a coroutine that fetches a token
 * and posts the text to one player or to all of them.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.GlsApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RefereeMessageSender(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val currentTournamentId: Int,
    private val errorMessage: MutableState<String?>
) : (String, String) -> Unit {
    override fun invoke(playerIdOrAll: String, message: String) {
        scope.launch {
            try {
                // A missing token ends the coroutine without sending anything or reporting an
                // error.
                val token = AuthSession.bearerToken(context) ?: return@launch
                // Nothing is refreshed after a successful send; only a failure changes visible
                // state.
                GlsApiClient(baseUrl).sendRefereeMessage(
                    token,
                    currentTournamentId,
                    playerIdOrAll,
                    message
                )
            } catch (error: Exception) {
                // Errors replace the shared error message; a null message falls back to this text.
                errorMessage.value = error.message ?: "Nachricht konnte nicht gesendet werden."
            }
        }
    }
}
