/*
 * Shows a PDF preview of the matchplay scorecard for one tournament group. Both ids come from
 * shared mutable state rather than route arguments, and back pops the stack.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.ui.dashboard.MatchplayScorecardPdfPreviewScreen

// Ziel im Navigationsgraphen: PDF-Vorschau der Matchplay-Scorecard.
internal class MatchplayScorecardRoute(
    private val matchplayScorecardTournamentId: MutableState<Int?>,
    private val matchplayScorecardGroupId: MutableState<Int?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val tournamentId = matchplayScorecardTournamentId.value
        val groupId = matchplayScorecardGroupId.value
        // Both ids are required. With either one null, for example a group id of 5 but no
        // tournament id, the destination composes nothing.
        if (tournamentId != null && groupId != null) {
            MatchplayScorecardPdfPreviewScreen(
                tournamentId,
                groupId,
                { navController.popBackStack() }
            )
        }
    }
}
