/*
 * Wraps a tournament load in a no-argument callback that, on each call, starts a coroutine in the
 * given scope and passes it the base URL and the shared state holders.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsTournamentSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain callback is expected.
 */
class LoadTournamentsAction(
    private val scope: CoroutineScope,
    private val baseUrl: String,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val tournaments: MutableState<List<GlsTournamentSummary>>,
    private val events: MutableState<List<GlsEvent>>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once, and each further call launches another coroutine without waiting
        // for an earlier one.
        scope.launch {
            loadTournaments(baseUrl, isLoading, errorMessage, tournaments, events)
        }
    }
}
