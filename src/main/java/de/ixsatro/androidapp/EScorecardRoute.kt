/*
 * Shows the logged-in player's eScorecard. It combines the tournament id and scorecard from shared
 * mutable state with the player id from AuthSession. Choosing an entry stores that entry's player
 * id in another shared state and then opens the entry detail destination.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.ui.escorecard.EScorecardScreen

// Ziel im Navigationsgraphen: eScorecard des angemeldeten Spielers.
internal class EScorecardRoute(
    private val escorecardTournamentId: MutableState<Int?>,
    private val escorecardData: MutableState<GlsScorecard?>,
    private val navController: NavHostController,
    private val selectedEntryPlayerId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val tournamentId = escorecardTournamentId.value
        val playerId = AuthSession.playerId
        val scorecard = escorecardData.value
        // All three values must be non-null. If there is no logged-in player id or no loaded
        // scorecard, nothing is composed.
        if (tournamentId != null && playerId != null && scorecard != null) {
            EScorecardScreen(
                tournamentId,
                playerId,
                scorecard,
                { entryPid ->
                    selectedEntryPlayerId.value = entryPid
                    // The player id is written before navigating, so the state already holds the
                    // new selection when the detail destination composes.
                    navController.navigate("scorecard_entry_detail")
                },
                { navController.popBackStack() }
            )
        }
    }
}
