/*
 * Builds the tournament list route and wires each list callback to navigation and to shared states
 * that later routes read. Opening a tournament or event first stores the selection and then
 * navigates, so the dashboard routes find it already set. Leaving the club turns spectator mode
 * off and forgets the stored server before returning to the start screen.
 */
package de.ixsatro.androidapp

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.ui.dashboard.TournamentsListScreen

/**
 * Returns a lambda for the nav graph to register, so the state values are read only when the route
 * composes.
 */
internal fun TournamentsListDestination(
    isSpectatorModeState: MutableState<Boolean>,
    navController: NavHostController,
    context: Context,
    selectedTournamentState: MutableState<GlsTournamentSummary?>,
    selectedEventState: MutableState<GlsEvent?>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val baseUrl = KnownServerStore.baseUrlString.orEmpty()
    val isSpectatorMode = isSpectatorModeState.value
    TournamentsListScreen(
        baseUrl = baseUrl,
        onScanTapped = { navController.navigate("qr_scan") },
        onLinkTapped = { navController.navigate("link_entry") },
        onRefereeLoginTapped = {
            if (AuthSession.isLoggedIn && AuthSession.actorType == "wp_user") {
                // Only a logged-in session whose actor type is wp_user skips the login form.
                navController.navigate("referee_screen")
            } else {
                // Every other case goes to the login route, including a logged-in session with
                // another actor type.
                navController.navigate("referee_login")
            }
        },
        onLeaveClubTapped = {
            isSpectatorModeState.value = false
            KnownServerStore.forget(context)
            // Clear the whole back stack before returning to the start screen
            navController.navigate("start") {
                popUpTo(0) { inclusive = true }
            }
        },
        onOpenTournament = {
            selectedTournamentState.value = it
            navController.navigate("tournament_dashboard")
        },
        onOpenEvent = {
            selectedEventState.value = it
            navController.navigate("event_dashboard")
        },
        isSpectatorMode = isSpectatorMode
    )
}
