/*
 * Callback that navigates the given controller to the "qr_scan" route.
 */
package de.ixsatro.androidapp

import androidx.navigation.NavHostController

internal class QrScanNavigation(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("qr_scan")
    }
}
