package de.ixsatro.androidapp

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Stores the given base URL as the hidden referee login base URL and
 * navigates to `referee_login`.
 */
internal class RefereeLoginNavigateAction(
    private val navController: NavHostController,
    private val hiddenRefereeLoginBaseUrlState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(baseUrl: String) {
        // Set before navigating, so RefereeLoginEntry uses this URL ahead of stored servers from
        // its first composition.
        hiddenRefereeLoginBaseUrlState.value = baseUrl
        navController.navigate("referee_login")
    }
}
