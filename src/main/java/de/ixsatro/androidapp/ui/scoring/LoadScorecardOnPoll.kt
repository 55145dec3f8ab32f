package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards every argument to scoringScreenLoad in the same order. loadScorecardOnScoreUpdate makes the identical call,
 * so the two behave the same. Changing one without the other makes them diverge.
 */
private suspend fun loadScorecardOnPoll(
    context: Context,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    scorecard: MutableState<GlsScorecard?>,
    currentHole: MutableState<Int>,
    blinkAnim: Animatable<Float, AnimationVector1D>
) = scoringScreenLoad(context, scope, errorMessage, isLoading, scorecard, currentHole, blinkAnim)
