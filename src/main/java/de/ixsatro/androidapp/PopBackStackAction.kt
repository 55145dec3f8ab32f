package de.ixsatro.androidapp

import androidx.navigation.NavHostController

/** Back action that pops the top entry of [navController]'s back stack. */
internal class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is ignored, even when the stack had nothing to pop.
        navController.popBackStack()
    }
}
