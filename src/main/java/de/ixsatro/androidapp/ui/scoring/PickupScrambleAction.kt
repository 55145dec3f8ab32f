/*
 * Wraps pickupScramble in a private suspend function that passes all four arguments through in the
 * same order.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard

/**
 * Returns whatever pickupScramble returns.
 */
private suspend fun pickupScrambleAction(
    context: Context,
    saveErrorMessage: MutableState<String?>,
    scorecard: MutableState<GlsScorecard?>,
    currentHole: MutableState<Int>
) = pickupScramble(context, saveErrorMessage, scorecard, currentHole)
