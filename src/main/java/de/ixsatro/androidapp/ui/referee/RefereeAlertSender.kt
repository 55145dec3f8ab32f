/*
 * Turns an alert choice into a coroutine that posts the alert for the current tournament and then
 * reloads the dashboard. Failures end up in the shared error message state instead of being thrown
 * to the caller.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard
import de.ixsatro.androidapp.data.network.GlsApiClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RefereeAlertSender(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val currentTournamentId: Int,
    private val selectedTournamentId: MutableState<Int?>,
    private val dashboard: MutableState<GlsRefereeDashboard?>,
    private val errorMessage: MutableState<String?>
) : (String) -> Unit {
    /**
     * Returns at once; the network work runs later in the given scope, so the caller never waits
     * for it.
     */
    override fun invoke(alertStatus: String) {
        scope.launch {
            try {
                // Without a bearer token the coroutine ends quietly: nothing is sent, nothing is
                // reloaded and no error is set.
                val token = AuthSession.bearerToken(context) ?: return@launch
                GlsApiClient(baseUrl).sendRefereeAlert(token, currentTournamentId, alertStatus)
                // Runs only if the send did not throw. The reload is keyed by the
                // selectedTournamentId state, while the alert went to currentTournamentId.
                loadDashboard(
                    context = context,
                    baseUrl = baseUrl,
                    selectedTournamentId = selectedTournamentId,
                    dashboard = dashboard,
                    errorMessage = errorMessage
                )
            } catch (error: Exception) {
                // An exception without a message falls back to this fixed text.
                errorMessage.value = error.message ?: "Hinweis konnte nicht gesetzt werden."
            }
        }
    }
}
