/*
 * Supplies the dashboard's top-bar actions: when lock management is allowed it shows one icon
 * button whose click launches a lock toggle and whose icon follows the shared isLocked state.
 */
package de.ixsatro.androidapp.ui.dashboard

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import kotlinx.coroutines.CoroutineScope

internal class TournamentDashboardTopBarActions(
    private val canManageLock: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournament: GlsTournamentSummary,
    private val isTogglingLock: MutableState<Boolean>,
    private val isLocked: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) {
    @Composable
    operator fun RowScope.invoke() {
        // When canManageLock is false nothing is emitted, leaving the action row empty.
        if (canManageLock) {
        IconButton(
        onClick = TournamentDashboardLockToggleClick(
        scope = scope, 
        context = context, 
        baseUrl = baseUrl, 
        tournament = tournament, 
        isTogglingLock = isTogglingLock, 
        isLocked = isLocked, 
        errorMessage = errorMessage
        ),
        enabled = !isTogglingLock.value
        ) {
        // Shares the same isLocked holder, so the icon redraws whenever the toggle updates it.
        TournamentDashboardLockIcon(isLocked = isLocked).invoke()
        }
        }
    }
}
