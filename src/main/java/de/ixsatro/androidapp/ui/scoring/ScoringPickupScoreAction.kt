/*
 * Pairs a fixed player and hole with the screen's error and scorecard state holders. Invoking it
 * forwards them to the pickup routine.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsScorecard

import kotlinx.coroutines.CoroutineScope

/** Coroutine action that marks a pickup for the given player and hole. */
class ScoringPickupScoreAction(
    private val playerId: Int,
    private val holeNr: Int,
    private val context: Context,
    private val saveErrorMessage: MutableState<String?>,
    private val scorecard: MutableState<GlsScorecard?>,
) {
    /**
     * playerId and holeNr are fixed at construction, so each player and hole pair needs its own
     * action instance.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        scoringScreenPickupScore(context, saveErrorMessage, scorecard, playerId, holeNr)
    }
}
