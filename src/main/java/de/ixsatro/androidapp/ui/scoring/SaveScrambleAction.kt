/*
 * Captures a scramble stroke count and the screen's shared state holders. On invocation it hands
 * them to the scramble save routine.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsScorecard

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine action that saves the scramble [strokes] for the current hole.
 */
class SaveScrambleAction(
    private val strokes: Int?,
    private val context: Context,
    private val scorecard: MutableState<GlsScorecard?>,
    private val saveErrorMessage: MutableState<String?>,
    private val currentHole: MutableState<Int>,
) {
    /**
     * strokes is fixed when the action is built, so every invocation saves that same value even if
     * the input has changed since.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        scoringScreenSaveScramble(context, scorecard, saveErrorMessage, currentHole, strokes)
    }
}
