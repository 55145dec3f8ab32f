/*
 * Logs the user out in a coroutine: it runs push-notification logout handling, then ends the auth
 * session, then opens the tournament list.
 */
package de.ixsatro.androidapp

import android.content.Context
import androidx.navigation.NavHostController
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.push.PushNotificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutAction(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // The call returns as soon as the coroutine is launched, while the three steps inside run
        // one after another.
        coroutineScope.launch {
            PushNotificationManager.handleLogout(context)
            AuthSession.logout(context)
            // Clear the whole back stack before returning to the list
            navController.navigate("tournaments_list") {
                // Route id 0 with inclusive set also removes the start destination.
                popUpTo(0) { inclusive = true }
            }
        }
    }
}
