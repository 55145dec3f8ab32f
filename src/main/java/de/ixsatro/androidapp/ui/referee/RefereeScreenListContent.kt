/*
 * Builds the referee screen's lazy list from shared Compose state. It always adds a tournament
 * heading and picker, plus an error line when one is set. Once both a tournament id and its
 * dashboard exist, it adds message and alert items and then a pace table or a note in its place.
 * The items get the same MutableState holders this builder reads, so whatever they write shows up
 * the next time the list is built.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GLS_TEAM_SCORE_FORMATS
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing Function1 lets an instance be passed straight to a LazyColumn as its content
 * lambda.
 */
private class RefereeScreenListContent(
    private val tournamentPickerExpandedState: MutableState<Boolean>,
    private val tournamentsState: MutableState<List<GlsTournamentSummary>>,
    private val selectedTournamentIdState: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val dashboardState: MutableState<GlsRefereeDashboard?>,
    private val context: Context,
    private val baseUrl: String,
    private val errorMessageState: MutableState<String?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { Text("Turnier", style = MaterialTheme.typography.titleMedium) }
        lazyColumn.item {
            TournamentPickerItem(
                tournamentPickerExpanded = tournamentPickerExpandedState,
                tournaments = tournamentsState,
                selectedTournamentId = selectedTournamentIdState,
                scope = scope,
                dashboard = dashboardState,
                context = context,
                baseUrl = baseUrl,
                errorMessage = errorMessageState,
            )(this)
        }

        // The value is copied into a local so the null check smart-casts it to String for the item
        // lambda.
        val errorMessage = errorMessageState.value
        if (errorMessage != null) {
            lazyColumn.item {
                RefereeErrorMessage(errorMessage)(this)
            }
        }

        val dashboard = dashboardState.value
        val selectedTournamentId = selectedTournamentIdState.value
        // Both values must be non-null before anything below is added. With no tournament
        // selected, the list ends after the picker and any error, even if an old dashboard is
        // still held.
        if (dashboard == null || selectedTournamentId == null) {
            // A tournament is selected but its dashboard has not arrived yet.
            if (selectedTournamentId != null) {
                lazyColumn.item { CircularProgressIndicator() }
            }
            return
        }

        lazyColumn.item {
            with(RefereeMessageItem(
                dashboard = dashboard,
                scope = scope,
                context = context,
                baseUrl = baseUrl,
                currentTournamentId = selectedTournamentId,
                errorMessage = errorMessageState,
            )) { this@item.invoke() }
        }
        lazyColumn.item {
            // Unlike the message item, this one also receives the selection and dashboard holders
            // themselves, not just their current values.
            with(RefereeAlertItem(
                dashboard = dashboard,
                scope = scope,
                context = context,
                baseUrl = baseUrl,
                currentTournamentId = selectedTournamentId,
                selectedTournamentId = selectedTournamentIdState,
                dashboardState = dashboardState,
                errorMessage = errorMessageState,
            )) { this@item.invoke() }
        }

        val tournament = dashboard.tournament
        // Each unsupported format ends the list before the pace heading. A null tournament passes
        // this check and goes on to the team-format lookup with a null format.
        if (tournament?.format == "matchplay") {
            lazyColumn.item { Text("Matchplay: keine Tempo-Übersicht.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            return
        }
        if (GLS_TEAM_SCORE_FORMATS.contains(tournament?.format)) {
            lazyColumn.item { Text("Teamwertung: keine Tempo-Übersicht.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            return
        }

        lazyColumn.item { Text("Tempo-Übersicht", style = MaterialTheme.typography.titleMedium) }
        // An empty row list shows a placeholder under the heading instead of an empty table.
        if (dashboard.rows.isEmpty()) {
            lazyColumn.item { Text("Noch keine Dashboard-Daten", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            return
        }

        // Each row's key comes from RefereeRowKey, so it follows the row rather than its index.
        // LazyColumn requires these keys to be unique across the list.
        lazyColumn.items(
            count = dashboard.rows.size,
            key = { index -> RefereeRowKey(dashboard.rows[index]) },
        ) { index ->
            val row = dashboard.rows[index]
            RefereePaceRow(
                row = row,
                onToggleWarning = {
                    scope.launch {
                        // The warning uses the row captured when this item was built, and runs in
                        // the shared scope with the same state holders the list reads.
                        sendWarning(
                            context = context,
                            baseUrl = baseUrl,
                            row = row,
                            selectedTournamentId = selectedTournamentIdState,
                            dashboard = dashboardState,
                            errorMessage = errorMessageState,
                        )
                    }
                },
            )
        }
    }
}
