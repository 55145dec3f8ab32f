/*
 * Start destination that wires the start screen's two actions to navigation on the shared
 * controller: one opens the QR scan route, the other opens the link entry route.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class StartScreenRoute(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        StartScreen(
            QrScanNavigation(navController),
            LinkEntryNavigation(navController)
        )
    }
}
