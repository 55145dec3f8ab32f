/*
 * Captures one player and hole as fixed integers plus the shared screen state. On invocation it
 * hands them to the clear-score routine.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsScorecard

import kotlinx.coroutines.CoroutineScope

class ScoringClearScoreAction(
    private val playerId: Int,
    private val holeNr: Int,
    private val context: Context,
    private val saveErrorMessage: MutableState<String?>,
    private val scorecard: MutableState<GlsScorecard?>,
) {
    /**
     * The error state comes before the scorecard here, unlike the save actions.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        scoringScreenClearScore(context, saveErrorMessage, scorecard, playerId, holeNr)
    }
}
