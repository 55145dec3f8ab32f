/*
 * Callback that navigates the given controller to the "link_entry" route.
 */
package de.ixsatro.androidapp

import androidx.navigation.NavHostController

internal class LinkEntryNavigation(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("link_entry")
    }
}
