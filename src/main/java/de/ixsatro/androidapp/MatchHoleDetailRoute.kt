/*
 * Renders the per-hole match detail destination from several shared Compose states: the selected
 * tournament, a match group id and the two side names. None of these come from route arguments, so
 * they must be written before this destination is navigated to. The base URL comes from the server
 * store, falling back to the auth session.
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
import de.ixsatro.androidapp.ui.dashboard.MatchHoleDetailScreen

internal class MatchHoleDetailRoute(private val selectedTournament: MutableState<GlsTournamentSummary?>, private val selectedMatchGroupId: MutableState<Int?>, private val selectedMatchSideAName: MutableState<String>, private val selectedMatchSideBName: MutableState<String>, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val tournament = selectedTournament.value
        val groupId = selectedMatchGroupId.value
        // Null from the server store falls through to the auth session's base URL.
        val baseUrl = KnownServerStore.baseUrlString ?: AuthSession.baseUrlString
        // Both the tournament and the group id are required, and if either is null nothing is
        // rendered. The side names are not checked and are passed as they stand.
        if (tournament != null && groupId != null) {
            MatchHoleDetailScreen(
                baseUrl,
                tournament.id,
                groupId,
                selectedMatchSideAName.value,
                selectedMatchSideBName.value,
                MatchHoleBackAction(navController)
            )
        }
    }
}
