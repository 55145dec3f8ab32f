package de.ixsatro.androidapp

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.ui.AuthenticatedHomeScreen
import de.ixsatro.androidapp.ui.captain.CaptainScreen
import de.ixsatro.androidapp.ui.dashboard.DashboardScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Ziel im Navigationsgraphen: Startbildschirm nach der Anmeldung.
internal class GlsNavHostLambda14(
    private val navController: NavHostController,
    private val selectedTournament: MutableState<GlsTournamentSummary?>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val selectedEvent: MutableState<GlsEvent?>,
    private val escorecardTournamentId: MutableState<Int?>,
    private val escorecardData: MutableState<GlsScorecard?>,
    private val matchplayScorecardTournamentId: MutableState<Int?>,
    private val matchplayScorecardGroupId: MutableState<Int?>,
    private val scrambleScorecardTournamentId: MutableState<Int?>,
    private val scrambleScorecardGroupId: MutableState<Int?>,
    private val selectedCaptainMatch: MutableState<GlsCaptainMatch?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The four arguments are positional, so their order must match AuthenticatedHomeScreen's
        // parameters: tournament open, logout, then the dashboard and captain content.
        AuthenticatedHomeScreen(
            { tournament ->
                selectedTournament.value = tournament
                // The route carries no arguments, so the selection travels through shared state
                // and must be written before navigating.
                navController.navigate("tournament_detail")
            },
            {
                // Navigation waits until logout returns inside the coroutine, so the login screen
                // never appears while the old session is still active.
                coroutineScope.launch {
                    AuthSession.logout(context)
                    navController.navigate("login") {
                        // Clearing the back stack to its root keeps Back on the login screen from
                        // reopening screens of the ended session.
                        popUpTo(0)
                    }
                }
            },
            {
                // Each callback stores its payload first and then navigates. The PDF destinations
                // render nothing unless both IDs are set, and the scorecard destination needs the
                // tournament ID and the scorecard.
                DashboardScreen(
                    onTournamentOpen = { tournament ->
                        selectedTournament.value = tournament
                        navController.navigate("tournament_detail")
                    },
                    onEventOpen = { event ->
                        selectedEvent.value = event
                        navController.navigate("event_detail")
                    },
                    onScorecardOpen = { tournamentId, scorecard ->
                        escorecardTournamentId.value = tournamentId
                        escorecardData.value = scorecard
                        navController.navigate("scorecard")
                    },
                    onMatchplayDeclarationSheetOpen = { tournamentId, groupId ->
                        matchplayScorecardTournamentId.value = tournamentId
                        matchplayScorecardGroupId.value = groupId
                        navController.navigate("matchplay_scorecard_pdf")
                    },
                    onScrambleDeclarationSheetOpen = { tournamentId, groupId ->
                        scrambleScorecardTournamentId.value = tournamentId
                        scrambleScorecardGroupId.value = groupId
                        navController.navigate("scramble_scorecard_pdf")
                    }
                )
            },
            {
                // The match detail destination shows nothing while selectedCaptainMatch is null,
                // so it has to be set before navigating.
                CaptainScreen(
                    onCaptainMatchOpen = { match ->
                        selectedCaptainMatch.value = match
                        navController.navigate("captain_match_detail")
                    }
                )
            }
        )
    }
}
