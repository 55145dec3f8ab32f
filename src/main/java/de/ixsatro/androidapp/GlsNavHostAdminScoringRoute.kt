/*
 * Shows the admin scoring screen for the tournament and group ids held in mutable state that is
 * set before navigating here, and pops the back stack when the screen asks to go back.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.ui.scoring.AdminScoringScreen

/** Navigation destination showing the admin scoring screen for the selected group. */
class GlsNavHostAdminScoringRoute(
    private val selectedAdminScoringTournamentId: MutableState<Int?>,
    private val selectedAdminScoringGroupId: MutableState<Int?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // The known server's base URL is preferred, and the session's is used only when that one
        // is null.
        val baseUrl = KnownServerStore.baseUrlString ?: AuthSession.baseUrlString
        val tournamentId = selectedAdminScoringTournamentId.value
        val groupId = selectedAdminScoringGroupId.value
        // If either id is still null, nothing is composed, so the destination stays empty rather
        // than opening with a missing id.
        if (tournamentId != null && groupId != null) {
            AdminScoringScreen(
                baseUrl = baseUrl,
                tournamentId = tournamentId,
                groupId = groupId,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
