/*
 * Renders the event dashboard destination from an event held in shared Compose state rather than
 * from route arguments. It works out a server base URL and hands the screen a back callback tied
 * to the same controller.
 */
package de.ixsatro.androidapp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.ui.dashboard.EventDashboardScreen

internal class EventDashboardRoute(private val selectedEvent: MutableState<GlsEvent?>, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val event = selectedEvent.value
        // The server store's base URL wins, and the auth session's value is used only when the
        // store's is null.
        val baseUrl = KnownServerStore.baseUrlString ?: AuthSession.baseUrlString
        // With no event selected, the destination composes nothing at all.
        if (event != null) {
            EventDashboardScreen(
                baseUrl,
                event,
                EventBackAction(navController)
            )
        }
    }
}
