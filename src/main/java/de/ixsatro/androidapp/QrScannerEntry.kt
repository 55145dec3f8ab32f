/*
 * Builds the QR scanner route's content and connects the scanner's callbacks to navigation and
 * shared state. A scanned tournament has its server remembered in KnownServerStore and is written
 * to scannedState before the app opens "login_credentials". Spectator links go to IncomingLinkBus
 * without navigating.
 */
package de.ixsatro.androidapp

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.scanning.QrScannerScreen
import de.ixsatro.androidapp.scanning.ScannedTournament

/**
 * Route entry for the QR scanner screen. Wraps
 * [de.ixsatro.androidapp.scanning.QrScannerScreen] with the
 * navigation actions it needs.
 */
internal class QrScannerEntry(
    private val context: Context,
    private val navController: NavHostController,
    private val scannedState: MutableState<ScannedTournament?>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Neither parameter is used; they exist only to match the implemented composable function
     * type.
     */
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // In onNavigate, scannedState is set before navigating, so the result is already stored
        // when the credentials route opens.
        QrScannerScreen(
            onNavigate = { scanned ->
                KnownServerStore.remember(context, scanned.baseUrl)
                scannedState.value = scanned
                navController.navigate("login_credentials")
            },
            onSpectatorLinkDetected = IncomingLinkBus::postSpectatorLink,
            onNavigateToLink = { navController.navigate("link_entry") },
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
