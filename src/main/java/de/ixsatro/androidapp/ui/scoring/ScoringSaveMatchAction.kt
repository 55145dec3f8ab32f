package de.ixsatro.androidapp.ui.scoring

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsScorecard

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine action that saves a match-play [result] for the current hole; null clears it.
 */
class ScoringSaveMatchAction(
    private val result: String?,
    private val context: Context,
    private val scorecard: MutableState<GlsScorecard?>,
    private val saveErrorMessage: MutableState<String?>,
    private val currentHole: MutableState<Int>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // currentHole is passed as the state holder, not its value, so the callee sees the hole at
        // call time rather than at construction.
        scoringScreenSaveMatch(context, scorecard, saveErrorMessage, currentHole, result)
    }
}
