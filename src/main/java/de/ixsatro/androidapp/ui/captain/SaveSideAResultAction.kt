package de.ixsatro.androidapp.ui.captain

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsCaptainMatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler for recording side A's result. Implementing () -> Unit lets an instance be passed
 * wherever a plain lambda is expected, such as onClick.
 */
private class SaveSideAResultAction(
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
        // Returns at once. The suspend work runs in scope, so cancelling scope also cancels an
        // unfinished recording.
        scope.launch {
            saveSideAResult(context, match, onChanged, currentHole, results, errorMessage)
        }
    }
}
