/*
 * Toggles a row's group warning on the server and then reloads the dashboard, reporting any
 * exception through the error state. As a suspend function, it runs in the caller's coroutine.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard
import de.ixsatro.androidapp.data.model.GlsRefereeRow
import de.ixsatro.androidapp.data.network.GlsApiClient

internal suspend fun sendWarning(
    context: Context,
    baseUrl: String,
    row: GlsRefereeRow,
    selectedTournamentId: MutableState<Int?>,
    dashboard: MutableState<GlsRefereeDashboard?>,
    errorMessage: MutableState<String?>
) {
    try {
        val token = AuthSession.bearerToken(context) ?: return
        // Toggles the group's warning flag
        GlsApiClient(baseUrl).sendRefereeWarning(token, row.groupId, !row.warned)
        // Runs only after the warning call succeeds. For example, a row with warned true sends
        // false, and then the dashboard is reloaded.
        loadDashboard(context, baseUrl, selectedTournamentId, dashboard, errorMessage)
    } catch (error: Exception) {
        errorMessage.value = error.message ?: "Verwarnung konnte nicht gesetzt werden."
    }
}
