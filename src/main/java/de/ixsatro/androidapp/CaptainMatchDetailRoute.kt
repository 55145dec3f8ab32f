/*
 * Shows the detail screen for the captain match held in shared mutable state, which has to be set
 * before navigating here. The screen's back action pops the navigation back stack.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.ui.captain.CaptainMatchDetailScreen

// Ziel im Navigationsgraphen: Detail eines Captain-Matches.
internal class CaptainMatchDetailRoute(
    private val selectedCaptainMatch: MutableState<GlsCaptainMatch?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // With no match selected, this destination composes nothing. The second callback passed to
        // the screen is an empty lambda, so that action has no effect.
        selectedCaptainMatch.value?.let { match ->
            CaptainMatchDetailScreen(
                match,
                {},
                { navController.popBackStack() }
            )
        }
    }
}
