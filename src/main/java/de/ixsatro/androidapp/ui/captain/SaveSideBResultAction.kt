/*
 * Wraps one side-B save as a no-argument click callback. Invoking it starts a coroutine in the
 * given scope and returns at once, and saveHoleResult updates the shared hole, results and error
 * states.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsCaptainMatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Same shape as the side-A handler, but calls saveHoleResult and passes the fixed "b" argument
 * through unchanged.
 */
private class SaveSideBResultAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val match: GlsCaptainMatch,
    private val onChanged: suspend () -> Unit,
    private val currentHole: MutableState<Int>,
    private val results: MutableState<Map<String, String>>,
    private val errorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        launchSave()
    }

    private fun launchSave() {
        scope.launch {
            // Each invocation launches its own coroutine, so repeated clicks start separate saves
            // that can overlap.
            saveHoleResult(context, match, onChanged, currentHole, results, errorMessage, "b")
        }
    }
}
