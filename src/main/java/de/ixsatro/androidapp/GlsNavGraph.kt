/*
 * Registers every screen of the app in a navigation graph, keyed by fixed route strings. Each
 * destination builds a fresh route object from the navigation controller and the shared
 * MutableState holders, then invokes it with the composable scope and the current
 * NavBackStackEntry. The holders act as the hand-off between screens: the same instance goes to
 * several destinations, so a value written while on one screen is read when another screen opens.
 * Because most data travels this way and not as route arguments, navigating straight to a detail
 * route works only if the holders it reads are already set.
 */
package de.ixsatro.androidapp

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.scanning.ScannedTournament
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the main [NavHost] graph for the app.
 */
internal class GlsNavGraph(
    private val navController: NavHostController,
    private val isSpectatorMode: MutableState<Boolean>,
    private val context: Context,
    private val selectedTournament: MutableState<GlsTournamentSummary?>,
    private val selectedEvent: MutableState<GlsEvent?>,
    private val hiddenRefereeLoginBaseUrl: MutableState<String?>,
    private val scanned: MutableState<ScannedTournament?>,
    private val selectedMatchGroupId: MutableState<Int?>,
    private val selectedMatchSideAName: MutableState<String>,
    private val selectedMatchSideBName: MutableState<String>,
    private val selectedScrambleGroupId: MutableState<Int?>,
    private val selectedAdminScoringTournamentId: MutableState<Int?>,
    private val selectedAdminScoringGroupId: MutableState<Int?>,
    private val coroutineScope: CoroutineScope,
    private val escorecardTournamentId: MutableState<Int?>,
    private val escorecardData: MutableState<GlsScorecard?>,
    private val matchplayScorecardTournamentId: MutableState<Int?>,
    private val matchplayScorecardGroupId: MutableState<Int?>,
    private val scrambleScorecardTournamentId: MutableState<Int?>,
    private val scrambleScorecardGroupId: MutableState<Int?>,
    private val selectedCaptainMatch: MutableState<GlsCaptainMatch?>,
    private val selectedEntryPlayerId: MutableState<Int?>,
) : (NavGraphBuilder) -> Unit {

    /**
     * Each builder.composable call adds one destination whose route string must match, character
     * for character, the strings passed to navController.navigate. A typo on either side leaves
     * that navigation with no destination. The route objects are plain constructions inside the
     * content lambda, so a new instance is made each time that destination's content is composed.
     */
    override operator fun invoke(
        builder: NavGraphBuilder,
    ) {
        // The start route takes only the controller, so it can leave for other routes but cannot
        // read or change any shared selection.
        builder.composable("start") {
            StartScreenRoute(navController = navController)(this, it)
        }

        // The list screen gets the holders for the selected tournament and event and for spectator
        // mode. The dashboard, event and detail routes below read the same selection instances.
        builder.composable("tournaments_list") {
            TournamentsListDestination(
                isSpectatorModeState = isSpectatorMode,
                navController = navController,
                context = context,
                selectedTournamentState = selectedTournament,
                selectedEventState = selectedEvent,
            )(this, it)
        }

        // The hidden referee base URL holder is also handed to link_entry, so a URL stored there
        // is visible here. The spectator mode holder is shared with the tournament list and the
        // login route.
        builder.composable("referee_login") {
            RefereeLoginEntry(
                hiddenRefereeLoginBaseUrlState = hiddenRefereeLoginBaseUrl,
                navController = navController,
                isSpectatorModeState = isSpectatorMode,
            )(this, it)
        }

        builder.composable("referee_screen") {
            RefereeEntry(navController = navController)(this, it)
        }

        // The scan and manual-link routes both write into the same scanned holder that
        // login_credentials reads. Whichever route filled it last decides what the login screen
        // sees.
        builder.composable("qr_scan") {
            QrScannerEntry(
                context = context,
                navController = navController,
                scannedState = scanned,
            )(this, it)
        }

        builder.composable("link_entry") {
            GlsNavHostLinkEntryRoute(
                context = context,
                navController = navController,
                scanned = scanned,
                hiddenRefereeLoginBaseUrl = hiddenRefereeLoginBaseUrl,
            )(this, it)
        }

        builder.composable("login_credentials") {
            GlsNavHostLoginRoute(
                scanned = scanned,
                navController = navController,
                isSpectatorMode = isSpectatorMode,
            )(this, it)
        }

        // The tournament dashboard gets the match group, side names, scramble group and admin
        // scoring holders. match_hole_detail, scramble_hole_detail and admin_scoring read those
        // same instances.
        builder.composable("tournament_dashboard") {
            GlsNavHostTournamentDashboardRoute(
                selectedTournament = selectedTournament,
                navController = navController,
                selectedMatchGroupId = selectedMatchGroupId,
                selectedMatchSideAName = selectedMatchSideAName,
                selectedMatchSideBName = selectedMatchSideBName,
                selectedScrambleGroupId = selectedScrambleGroupId,
                selectedAdminScoringTournamentId = selectedAdminScoringTournamentId,
                selectedAdminScoringGroupId = selectedAdminScoringGroupId,
            )(this, it)
        }

        builder.composable("admin_scoring") {
            GlsNavHostAdminScoringRoute(
                selectedAdminScoringTournamentId = selectedAdminScoringTournamentId,
                selectedAdminScoringGroupId = selectedAdminScoringGroupId,
                navController = navController,
            )(this, it)
        }

        builder.composable("match_hole_detail") {
            MatchHoleDetailRoute(
                selectedTournament = selectedTournament,
                selectedMatchGroupId = selectedMatchGroupId,
                selectedMatchSideAName = selectedMatchSideAName,
                selectedMatchSideBName = selectedMatchSideBName,
                navController = navController,
            )(this, it)
        }

        builder.composable("scramble_hole_detail") {
            ScrambleHoleDetailRoute(
                selectedTournament = selectedTournament,
                selectedScrambleGroupId = selectedScrambleGroupId,
                navController = navController,
            )(this, it)
        }

        builder.composable("event_dashboard") {
            EventDashboardRoute(
                selectedEvent = selectedEvent,
                navController = navController,
            )(this, it)
        }

        // This is the only route with path placeholders. Without a declared argument list,
        // Navigation treats playerId and format as string arguments on the NavBackStackEntry
        // passed in as it. For example, navigating to player_detail/7/stroke gives the string
        // values 7 and stroke.
        builder.composable("player_detail/{playerId}/{format}") {
            PlayerHoleDetailRoute(
                selectedTournament = selectedTournament,
                navController = navController,
            )(this, it)
        }

        // The dashboard receives the most state: the coroutine scope, context and all scorecard
        // and captain holders. It is the route that fills the ids the scorecard and captain detail
        // routes depend on.
        builder.composable("dashboard") {
            DashboardRoute(
                navController = navController,
                selectedTournament = selectedTournament,
                coroutineScope = coroutineScope,
                context = context,
                selectedEvent = selectedEvent,
                escorecardTournamentId = escorecardTournamentId,
                escorecardData = escorecardData,
                matchplayScorecardTournamentId = matchplayScorecardTournamentId,
                matchplayScorecardGroupId = matchplayScorecardGroupId,
                scrambleScorecardTournamentId = scrambleScorecardTournamentId,
                scrambleScorecardGroupId = scrambleScorecardGroupId,
                selectedCaptainMatch = selectedCaptainMatch,
            )(this, it)
        }

        // The captain detail route reads the selectedCaptainMatch instance shared with the
        // dashboard, so a captain match chosen there is what this screen shows.
        builder.composable("captain_match_detail") {
            CaptainMatchDetailRoute(
                selectedCaptainMatch = selectedCaptainMatch,
                navController = navController,
            )(this, it)
        }

        builder.composable("captain_players") {
            CaptainPlayersRoute(navController = navController)(this, it)
        }

        // e_scorecard and scorecard_entry_detail share the tournament id, the loaded scorecard
        // data and the selected entry player. An entry chosen here is therefore visible on the
        // detail route without reloading or passing route arguments.
        builder.composable("e_scorecard") {
            EScorecardRoute(
                escorecardTournamentId = escorecardTournamentId,
                escorecardData = escorecardData,
                navController = navController,
                selectedEntryPlayerId = selectedEntryPlayerId,
            )(this, it)
        }

        // The matchplay scorecard reads the tournament and group ids that the dashboard also
        // holds. Both ids come from that shared state, not from route arguments.
        builder.composable("matchplay_scorecard") {
            MatchplayScorecardRoute(
                matchplayScorecardTournamentId = matchplayScorecardTournamentId,
                matchplayScorecardGroupId = matchplayScorecardGroupId,
                navController = navController,
            )(this, it)
        }

        // The scramble scorecard works the same way as the matchplay one, reading ids the
        // dashboard shares, through differently named parameters.
        builder.composable("scramble_scorecard") {
            ScrambleScorecardDestination(
                scrambleScorecardTournamentIdState = scrambleScorecardTournamentId,
                scrambleScorecardGroupIdState = scrambleScorecardGroupId,
                navController = navController,
            )(this, it)
        }

        builder.composable("scorecard_entry_detail") {
            ScorecardEntryDestination(
                escorecardTournamentIdState = escorecardTournamentId,
                selectedEntryPlayerIdState = selectedEntryPlayerId,
                escorecardDataState = escorecardData,
                navController = navController,
            )(this, it)
        }

    }
}
