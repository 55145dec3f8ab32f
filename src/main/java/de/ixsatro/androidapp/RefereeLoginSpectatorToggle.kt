/*
 * Resets the hidden referee-login URL and spectator mode, then navigates to the tournament list
 * when called with true or to the referee screen when called with false.
 */
package de.ixsatro.androidapp

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class RefereeLoginSpectatorToggle(
    private val navController: NavHostController,
    private val hiddenRefereeLoginBaseUrlState: MutableState<String?>,
    private val isSpectatorModeState: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // Both states are cleared whichever way the toggle goes, so neither survives the switch.
        hiddenRefereeLoginBaseUrlState.value = null
        isSpectatorModeState.value = false
        val targetRoute = if (enabled) {
            "tournaments_list"
        } else {
            "referee_screen"
        }
        // Clear the whole back stack before opening the target screen
        navController.navigate(targetRoute) {
            popUpTo(0) { inclusive = true }
        }
    }
}
