/*
 * Adapts a lock toggle into a plain click callback: each invocation launches toggleTournamentLock
 * in the given scope with the shared state holders, so its effects reach the screen through them.
 */
package de.ixsatro.androidapp.ui.dashboard

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TournamentDashboardLockToggleClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournament: GlsTournamentSummary,
    private val isTogglingLock: MutableState<Boolean>,
    private val isLocked: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The launch returns at once, so the click never blocks the UI thread; nothing here checks
        // isTogglingLock, so repeated invocations each start their own coroutine.
        scope.launch {
            toggleTournamentLock(context, baseUrl, tournament, isTogglingLock, isLocked, errorMessage)
        }
    }
}
