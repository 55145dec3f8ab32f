package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.scanning.ScannedTournament
import de.ixsatro.androidapp.ui.login.LoginScreen

/** Navigation destination showing the login screen for the scanned tournament. */
class GlsNavHostLoginRoute(
    private val scanned: MutableState<ScannedTournament?>,
    private val navController: NavHostController,
    private val isSpectatorMode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Without a scanned tournament the login screen still opens, with both URL and token
        // falling back to empty strings.
        LoginScreen(
            baseUrl = scanned.value?.baseUrl ?: "",
            accessToken = scanned.value?.accessToken ?: "",
            onLoggedIn = {
                isSpectatorMode.value = false
                // Clear the whole back stack so the dashboard becomes the new root.
                navController.navigate("dashboard") {
                    // Spectator mode is cleared before this navigation, so it is already off when
                    // the dashboard becomes the only destination.
                    popUpTo(0) { inclusive = true }
                }
            },
        )
    }
}
