/*
 * Shows the captains' player list, wired to navigation only through a back callback that pops the
 * back stack.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.ui.captain.CaptainPlayersScreen

// Ziel im Navigationsgraphen: Spielerliste für Captains.
internal class CaptainPlayersRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The screen gets only the back action and reads no route arguments or shared state.
        CaptainPlayersScreen({ navController.popBackStack() })
    }
}
