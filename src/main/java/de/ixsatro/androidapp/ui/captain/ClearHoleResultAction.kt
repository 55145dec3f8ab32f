package de.ixsatro.androidapp.ui.captain

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsCaptainMatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler for clearing. clearHoleResult gets the same MutableState objects, so its writes
 * reach every composable that reads them.
 */
private class ClearHoleResultAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val match: GlsCaptainMatch,
    private val onChanged: suspend () -> Unit,
    private val currentHole: MutableState<Int>,
    private val results: MutableState<Map<String, String>>,
    private val errorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        launchClear()
    }

    private fun launchClear() {
        // The coroutine is launched in scope and outlives invoke, which returns immediately.
        scope.launch {
            clearHoleResult(context, match, onChanged, currentHole, results, errorMessage)
        }
    }
}
