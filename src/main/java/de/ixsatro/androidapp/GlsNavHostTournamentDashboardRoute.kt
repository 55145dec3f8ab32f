/*
 * Shows the dashboard for the tournament held in selectedTournament and turns its callbacks into
 * navigation. Group and scoring clicks first write their choice into the given state holders and
 * then navigate to a route with no arguments, so the target screen has to read those holders.
 * Player clicks instead put their ids in the route path.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.ui.dashboard.TournamentDashboardScreen

/** Navigation destination showing the dashboard of the selected tournament. */
class GlsNavHostTournamentDashboardRoute(
    private val selectedTournament: MutableState<GlsTournamentSummary?>,
    private val navController: NavHostController,
    private val selectedMatchGroupId: MutableState<Int?>,
    private val selectedMatchSideAName: MutableState<String>,
    private val selectedMatchSideBName: MutableState<String>,
    private val selectedScrambleGroupId: MutableState<Int?>,
    private val selectedAdminScoringTournamentId: MutableState<Int?>,
    private val selectedAdminScoringGroupId: MutableState<Int?>,
) {
    /**
     * The nav host passes in the animation scope and back stack entry, but neither is used here;
     * every input comes from the constructor's state holders.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val tournament = selectedTournament.value
        // The known store's URL is preferred, and the auth session's is used only when it is null.
        val baseUrl = KnownServerStore.baseUrlString ?: AuthSession.baseUrlString
        if (tournament != null) {
            // Each state write runs before navigate, so the next destination sees the values on
            // its first composition. For example, player 7 leads to "player_detail/7/" followed by
            // the format's string form, and opening scoring saves this tournament's id together
            // with the group id.
            TournamentDashboardScreen(
                baseUrl = baseUrl,
                tournament = tournament,
                onPlayerClick = { playerId, format -> navController.navigate("player_detail/$playerId/$format") },
                onMatchGroupClick = { groupId, sideAName, sideBName ->
                    selectedMatchGroupId.value = groupId
                    selectedMatchSideAName.value = sideAName
                    selectedMatchSideBName.value = sideBName
                    navController.navigate("match_hole_detail")
                },
                onScrambleGroupClick = { groupId ->
                    selectedScrambleGroupId.value = groupId
                    navController.navigate("scramble_hole_detail")
                },
                onOpenScoring = { groupId ->
                    selectedAdminScoringTournamentId.value = tournament.id
                    selectedAdminScoringGroupId.value = groupId
                    navController.navigate("admin_scoring")
                },
                onBack = { navController.popBackStack() },
            )
        }
    }
}
