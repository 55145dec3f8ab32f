/*
 * Turns a reload of tournament dashboard data into a no-argument function object. Each call starts
 * a coroutine in the held scope, which passes the stored tournament settings and Compose state
 * holders to loadTournamentDashboard so it can update them.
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
 * Implementing () -> Unit lets an instance be passed wherever a plain callback is expected. The
 * state holders are shared references, so updates show up wherever those states are read.
 */
internal class TournamentDashboardPushReloadLauncher(
    private val scope: CoroutineScope,
    private val baseUrl: String,
    private val isMatchplay: Boolean,
    private val tournament: GlsTournamentSummary,
    private val isScramble: Boolean,
    private val isLoadingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val matchDashboardState: MutableState<GlsMatchDashboard?>,
    private val scrambleDashboardState: MutableState<GlsScrambleDashboard?>,
    private val leaderboardState: MutableState<GlsLeaderboard?>
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so invoke does not wait for the load. Repeated calls start
        // separate coroutines that can overlap, and all of them stop if scope is cancelled.
        scope.launch {
            loadTournamentDashboard(
                baseUrl = baseUrl,
                isMatchplay = isMatchplay,
                tournament = tournament,
                isScramble = isScramble,
                isLoading = isLoadingState,
                errorMessage = errorMessageState,
                matchDashboard = matchDashboardState,
                scrambleDashboard = scrambleDashboardState,
                leaderboard = leaderboardState
            )
        }
    }
}
