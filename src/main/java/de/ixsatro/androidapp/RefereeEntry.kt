package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.ui.referee.RefereeScreen

/**
 * Route entry for the referee screen. Back pops a single entry; going to
 * start clears the whole back stack.
 */
internal class RefereeEntry(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // An empty stored URL counts as no server, so that case also leads to "start".
        RefereeScreen(
            onBack = { navController.popBackStack() },
            onLogout = {
                // With a known server go straight to the tournaments list,
                // otherwise back to "start".
                val destination =
                    if (KnownServerStore.baseUrlString.isNullOrEmpty()) "start"
                    else "tournaments_list"
                navController.navigate(destination) {
                    // popUpTo(0) with inclusive removes every entry, including the graph root.
                    // Back from the new destination therefore never returns to the referee
                    // screens.
                    popUpTo(0) { inclusive = true }
                }
            },
        )
    }
}
