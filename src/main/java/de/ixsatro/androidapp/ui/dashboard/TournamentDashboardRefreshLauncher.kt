/*
 * Turns a dashboard reload into a no-argument callback: invoking it launches
 * loadTournamentDashboard in the supplied scope with the tournament, mode flags and screen state
 * holders.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsLeaderboard
import de.ixsatro.androidapp.data.model.GlsMatchDashboard
import de.ixsatro.androidapp.data.model.GlsScrambleDashboard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Makes the same call with the same arguments as TournamentDashboardRetryLauncher, so a refresh
 * reloads the whole dashboard through loadTournamentDashboard.
 */
internal class TournamentDashboardRefreshLauncher(
    private val scope: CoroutineScope,
    private val baseUrl: String,
    private val isMatchplay: Boolean,
    private val tournament: GlsTournamentSummary,
    private val isScramble: Boolean,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val matchDashboard: MutableState<GlsMatchDashboard?>,
    private val scrambleDashboard: MutableState<GlsScrambleDashboard?>,
    private val leaderboard: MutableState<GlsLeaderboard?>
) : () -> Unit {
    /**
     * The launched Job is discarded, so callers cannot await or cancel a single reload; cancelling
     * the scope cancels it along with everything else in that scope.
     */
    override fun invoke() {
        scope.launch {
            // Results can only reach the screen through the MutableState holders passed here,
            // since any return value is dropped. isMatchplay and isScramble are fixed at
            // construction, so a launcher built before either flag changes keeps loading in the
            // old mode until a new instance replaces it.
            loadTournamentDashboard(
        baseUrl = baseUrl, 
        isMatchplay = isMatchplay, 
        tournament = tournament, 
        isScramble = isScramble, 
        isLoading = isLoading, 
        errorMessage = errorMessage, 
        matchDashboard = matchDashboard, 
        scrambleDashboard = scrambleDashboard, 
        leaderboard = leaderboard
        )
        }
    }
}
