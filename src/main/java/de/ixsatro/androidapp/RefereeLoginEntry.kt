package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.ui.referee.RefereeLoginScreen

/**
 * Route entry for the referee login screen. Resolves the server URL
 * (hidden referee login base URL -> known server -> `AuthSession` server)
 * and hands it, a submit action and a back action to
 * [de.ixsatro.androidapp.ui.referee.RefereeLoginScreen].
 */
internal class RefereeLoginEntry(
    private val navController: NavHostController,
    private val hiddenRefereeLoginBaseUrlState: MutableState<String?>,
    private val isSpectatorModeState: MutableState<Boolean>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The hidden URL from RefereeLoginNavigateAction wins over the stored servers. Reading the
        // state here makes a later change to it recompose the screen with the new URL.
        val tournamentServerUrl =
            hiddenRefereeLoginBaseUrlState.value
                ?: KnownServerStore.baseUrlString
                ?: AuthSession.baseUrlString
        // The submit action gets the same state holders as this entry. Back clears the hidden URL,
        // so the next entry here falls back to the stored servers.
        RefereeLoginScreen(
            tournamentServerUrl = tournamentServerUrl,
            onNavigateToReferee = RefereeLoginSpectatorToggle(
                navController = navController,
                hiddenRefereeLoginBaseUrlState = hiddenRefereeLoginBaseUrlState,
                isSpectatorModeState = isSpectatorModeState,
            ),
            onNavigateBack = {
                // Clear the hidden base URL before leaving the referee login.
                hiddenRefereeLoginBaseUrlState.value = null
                navController.popBackStack()
            },
        )
    }
}
