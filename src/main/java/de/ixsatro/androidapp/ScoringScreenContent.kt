/*
 * Builds the scoring screen's composable body and maps each of its five callbacks to writes into
 * shared mutable states followed by a navigate call. Every callback sets its states before
 * navigating, so the selection is already in place when the route is entered.
 */
package de.ixsatro.androidapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.ui.scoring.ScoringScreen

/**
 * Each scorecard kind has its own tournament-id state. Matchplay and scramble also keep a group
 * id, while the e-scorecard keeps the whole scorecard object.
 */
internal class ScoringScreenContent(
    private val navController: NavHostController,
    private val selectedTournamentState: MutableState<GlsTournamentSummary?>,
    private val selectedEventState: MutableState<GlsEvent?>,
    private val escorecardTournamentIdState: MutableState<Int?>,
    private val escorecardDataState: MutableState<GlsScorecard?>,
    private val matchplayScorecardTournamentIdState: MutableState<Int?>,
    private val matchplayScorecardGroupIdState: MutableState<Int?>,
    private val scrambleScorecardTournamentIdState: MutableState<Int?>,
    private val scrambleScorecardGroupIdState: MutableState<Int?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Ids are read from the callback argument. For example, a matchplay argument with
        // tournament id 12 and group id 3 leaves 12 and 3 in the matchplay states, then opens
        // matchplay_scorecard. The e-scorecard id comes from the same object stored as data.
        ScoringScreen(
            onOpenTournament = {
                selectedTournamentState.value = it
                navController.navigate("tournament_dashboard")
            },
            onOpenEvent = {
                selectedEventState.value = it
                navController.navigate("event_dashboard")
            },
            onOpenEscorecard = {
                escorecardTournamentIdState.value = it.tournament.id
                escorecardDataState.value = it
                navController.navigate("e_scorecard")
            },
            onOpenMatchplayScorecard = {
                matchplayScorecardTournamentIdState.value = it.tournament.id
                matchplayScorecardGroupIdState.value = it.group.id
                navController.navigate("matchplay_scorecard")
            },
            onOpenScrambleScorecard = {
                scrambleScorecardTournamentIdState.value = it.tournament.id
                scrambleScorecardGroupIdState.value = it.group.id
                navController.navigate("scramble_scorecard")
            }
        )
    }
}
