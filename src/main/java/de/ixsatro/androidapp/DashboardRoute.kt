package de.ixsatro.androidapp

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.ui.AuthenticatedHomeScreen
import kotlinx.coroutines.CoroutineScope

// Ziel im Navigationsgraphen: Startbildschirm nach der Anmeldung.
internal class DashboardRoute(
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
        // parameters: tournament open, logout, then the scoring and captain content.
        AuthenticatedHomeScreen(
            TournamentSelectedAction(navController, selectedTournament),
            LogoutAction(coroutineScope, context, navController),
            // The content classes are called inside lambdas: passed as function objects they lack the
            // Function2 bridge the Compose compiler calls (AbstractMethodError at run time).
            { ScoringScreenContent(
                navController, selectedTournament, selectedEvent, escorecardTournamentId, escorecardData,
                matchplayScorecardTournamentId, matchplayScorecardGroupId, scrambleScorecardTournamentId, scrambleScorecardGroupId,
            )() },
            { CaptainHomeContent(navController, selectedCaptainMatch)() },
        )
    }
}
