/*
 * Renders one lazy-list item with the referee message panel. The panel is fed the dashboard rows
 * and a RefereeMessageSender bound to the current tournament.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsRefereeDashboard

import kotlinx.coroutines.CoroutineScope

internal class RefereeMessageItem(
    private val dashboard: GlsRefereeDashboard,
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val currentTournamentId: Int,
    private val errorMessage: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The sender gets no dashboard state, so sending a message never triggers a reload from
        // here.
        RefereeMessagePanel(
            rows = dashboard.rows,
            onSend = RefereeMessageSender(scope, context, baseUrl, currentTournamentId, errorMessage)
        )
    }
}
