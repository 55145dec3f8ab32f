/*
 * Renders one lazy-list item that shows the referee alert panel for a dashboard snapshot. The
 * panel gets the tournament's current alert status and a RefereeAlertSender as its callback. The
 * sender receives the same scope, context and shared states, so choosing an alert can write back
 * into the screen's dashboard and error state.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsRefereeDashboard

import kotlinx.coroutines.CoroutineScope

internal class RefereeAlertItem(
    private val dashboard: GlsRefereeDashboard,
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val currentTournamentId: Int,
    private val selectedTournamentId: MutableState<Int?>,
    private val dashboardState: MutableState<GlsRefereeDashboard?>,
    private val errorMessage: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A missing tournament or alert status becomes an empty string through orEmpty. A new
        // sender is built on every composition of this item.
        RefereeAlertPanel(
            currentAlertStatus = dashboard.tournament?.alertStatus.orEmpty(),
            onSetAlert = RefereeAlertSender(
                scope = scope,
                context = context,
                baseUrl = baseUrl,
                currentTournamentId = currentTournamentId,
                selectedTournamentId = selectedTournamentId,
                dashboard = dashboardState,
                errorMessage = errorMessage
            )
        )
    }
}
