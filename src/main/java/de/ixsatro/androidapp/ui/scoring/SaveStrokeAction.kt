/*
 * Wraps save in a private suspend function that reorders the arguments, putting context, scorecard
 * and saveErrorMessage before playerId, holeNr, strokes.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard

/**
 * Returns whatever save returns.
 */
private suspend fun saveStrokeAction(
    playerId: Int,
    holeNr: Int,
    strokes: Int,
    context: Context,
    scorecard: MutableState<GlsScorecard?>,
    saveErrorMessage: MutableState<String?>
) = save(context, scorecard, saveErrorMessage, playerId, holeNr, strokes)
