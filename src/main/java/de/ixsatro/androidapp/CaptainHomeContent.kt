/*
 * Supplies the body of the captain home destination by passing the captain screen two navigation
 * callbacks; opening a match also records it in shared state.
 */
package de.ixsatro.androidapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.ui.captain.CaptainHomeScreen

internal class CaptainHomeContent(
    private val navController: NavHostController,
    private val selectedCaptainMatchState: MutableState<GlsCaptainMatch?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The match is stored before navigating, so the selection is already set when the
        // captain_match_detail route opens.
        CaptainHomeScreen(
            onOpenMatch = { match ->
                selectedCaptainMatchState.value = match
                navController.navigate("captain_match_detail")
            },
            onOpenPlayers = { navController.navigate("captain_players") }
        )
    }
}
