/*
 * Wraps popBackStack as a plain Function0, so it can be passed wherever a back callback is
 * expected.
 */
package de.ixsatro.androidapp

import androidx.navigation.NavHostController

// Zurück-Navigation im Navigationsgraphen.
internal class NavGraphBackAction(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
