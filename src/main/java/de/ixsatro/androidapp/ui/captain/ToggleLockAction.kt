/*
 * Adapts the lock toggle into a plain click callback. Each invocation launches toggleLock in the
 * supplied scope and passes it the MutableState holders themselves, so its writes reach every
 * composable that reads them.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsCaptainMatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ToggleLockAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val match: GlsCaptainMatch,
    private val onChanged: suspend () -> Unit,
    private val isTogglingLock: MutableState<Boolean>,
    private val locked: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        launchToggleLock()
    }

    private fun launchToggleLock() {
        scope.launch {
            // Cancelling the scope also cancels a toggle that is still running.
            toggleLock(context, match, onChanged, isTogglingLock, locked, errorMessage)
        }
    }
}
