/*
 * Builds the composable content for the scorecard entry route. It reads the tournament id,
 * selected player id and scorecard data from shared states, which callers must fill before
 * navigating here.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.ui.escorecard.ScorecardEntryDetailScreen

internal fun ScorecardEntryDestination(
    escorecardTournamentIdState: MutableState<Int?>,
    selectedEntryPlayerIdState: MutableState<Int?>,
    escorecardDataState: MutableState<GlsScorecard?>,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val tournamentId = escorecardTournamentIdState.value
    val playerId = selectedEntryPlayerIdState.value
    val scorecardData = escorecardDataState.value
    if (tournamentId != null && playerId != null && scorecardData != null) {
        // If any of the three states is still null, the route renders nothing. Back navigation
        // only pops this entry off the stack.
        ScorecardEntryDetailScreen(
            tournamentId = tournamentId,
            targetPlayerId = playerId,
            initialScorecard = scorecardData,
            onBack = { navController.popBackStack() }
        )
    }
}
