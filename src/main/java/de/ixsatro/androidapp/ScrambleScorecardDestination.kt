/*
 * Builds the composable content for the scramble scorecard PDF preview route from the tournament
 * and group ids held in shared states.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.ixsatro.androidapp.ui.dashboard.ScrambleScorecardPdfPreviewScreen

internal fun ScrambleScorecardDestination(
    scrambleScorecardTournamentIdState: MutableState<Int?>,
    scrambleScorecardGroupIdState: MutableState<Int?>,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val tournamentId = scrambleScorecardTournamentIdState.value
    val groupId = scrambleScorecardGroupIdState.value
    if (tournamentId != null && groupId != null) {
        // The screen is shown only when both ids are set; otherwise the route stays empty. Back
        // navigation pops this entry.
        ScrambleScorecardPdfPreviewScreen(
            tournamentId = tournamentId,
            groupId = groupId,
            onBackClick = { navController.popBackStack() }
        )
    }
}
