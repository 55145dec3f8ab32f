package de.ixsatro.androidapp

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.scanning.LinkEntryScreen
import de.ixsatro.androidapp.scanning.ScannedTournament

/** Navigation destination showing the link entry screen. */
class GlsNavHostLinkEntryRoute(
    private val context: Context,
    private val navController: NavHostController,
    private val scanned: MutableState<ScannedTournament?>,
    private val hiddenRefereeLoginBaseUrl: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // The spectator callback is passed as is, while the other three are built anew on each
        // recomposition from this route's navigation controller and state holders.
        LinkEntryScreen(
            onSubmit = StoreScannedTournamentAction(context, navController, scanned),
            onRefereeLoginRequested = RefereeLoginNavigateAction(navController, hiddenRefereeLoginBaseUrl),
            onSpectatorSubmit = SpectatorLinkPostAction,
            onCancel = PopBackStackAction(navController),
        )
    }
}
