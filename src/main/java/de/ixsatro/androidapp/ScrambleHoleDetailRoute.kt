/*
 * Renders the scramble per-hole detail destination from the shared selected tournament and
 * selected scramble group id, not from route arguments. It resolves the base URL from the server
 * store, falling back to the auth session, and passes a back callback bound to the controller.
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
import de.ixsatro.androidapp.ui.dashboard.ScrambleHoleDetailScreen

internal class ScrambleHoleDetailRoute(private val selectedTournament: MutableState<GlsTournamentSummary?>, private val selectedScrambleGroupId: MutableState<Int?>, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val tournament = selectedTournament.value
        val groupId = selectedScrambleGroupId.value
        // The auth session's URL is used only when the server store has none.
        val baseUrl = KnownServerStore.baseUrlString ?: AuthSession.baseUrlString
        // If the tournament or the group id is null, the destination composes nothing.
        if (tournament != null && groupId != null) {
            ScrambleHoleDetailScreen(
                baseUrl,
                tournament.id,
                groupId,
                ScrambleHoleBackAction(navController)
            )
        }
    }
}
