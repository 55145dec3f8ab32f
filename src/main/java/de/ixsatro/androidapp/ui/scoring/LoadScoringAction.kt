/*
 * Bundles the scoring screen's state holders and blink animation so the load step starts from one
 * suspend call. Each call passes the same captured references, so the load routine works on the
 * holders the screen reads.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsScorecard

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the scoring screen's load step with the captured screen state and returns its result.
 */
class LoadScoringAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val scorecard: MutableState<GlsScorecard?>,
    private val currentHole: MutableState<Int>,
    private val blinkAnim: Animatable<Float, AnimationVector1D>,
) {
    /**
     * The return type is inferred from scoringScreenLoad, so changing that function's result
     * changes this operator's type. The arguments follow that function's positional order.
     */
    suspend operator fun invoke() = scoringScreenLoad(
        context, scope, errorMessage, isLoading, scorecard, currentHole, blinkAnim,
    )
}
