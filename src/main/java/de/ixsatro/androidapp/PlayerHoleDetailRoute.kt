/*
 * Renders the per-player hole detail destination, reading the player id and format from the back
 * stack entry's arguments and the tournament from shared state. Unlike the other detail routes, it
 * always renders and substitutes defaults for any missing value.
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
import de.ixsatro.androidapp.ui.dashboard.PlayerHoleDetailScreen

internal class PlayerHoleDetailRoute(private val selectedTournament: MutableState<GlsTournamentSummary?>, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val args = backStackEntry.arguments
        // A missing or non-numeric argument gives 0; for example "17" gives 17, and "17a" or an
        // absent key gives 0.
        val playerId = (args?.getString("playerId")?.toIntOrNull() ?: 0)
        // A missing format argument becomes an empty string.
        val format = (args?.getString("format") ?: "")
        // When no tournament is selected, id 0 is passed.
        val tournamentId = selectedTournament.value?.id ?: 0
        val baseUrl = KnownServerStore.baseUrlString ?: AuthSession.baseUrlString
        PlayerHoleDetailScreen(
            baseUrl,
            tournamentId,
            playerId,
            format,
            PlayerHoleBackAction(navController)
        )
    }
}
