/*
 * Back callback that pops the top entry off the given controller's back stack.
 */
package de.ixsatro.androidapp

import androidx.navigation.NavHostController

internal class ScrambleHoleBackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
