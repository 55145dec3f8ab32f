package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Loads the scorecard of the group into the given states and blinks the highlight afterwards. */
internal suspend fun adminScoringScreenLoad(
    context: Context,
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    scorecard: MutableState<GlsScorecard?>,
    currentHole: MutableState<Int>,
    blinkAnim: Animatable<Float, AnimationVector1D>
): Boolean {
    // Clears any earlier error so a stale message is not shown during this load.
    errorMessage.value = null
    isLoading.value = true
    val result = runCatching {
        loadScorecard(context, baseUrl, tournamentId, groupId)
    }
    // Reset before the outcome is handled, since runCatching turns a failure into a result and
    // both paths end here.
    isLoading.value = false
    result.fold(
        onSuccess = { scorecardPayload: GlsScorecardPayload ->
            val sc = scorecardPayload.scorecard
            if (sc != null) {
                scorecard.value = sc
                // Worked numbers: holesCount 18 gives minOf(1, 18) = 1; holesCount 0 gives 0,
                // raised to 1.
                val defaultHole = minOf(1, sc.holesCount).coerceAtLeast(1)
                currentHole.value = defaultHole
            } else {
                // The previous scorecard value is left in place when the payload has none.
                errorMessage.value = "Keine Scorecard-Daten"
            }
        },
        onFailure = { e ->
            errorMessage.value = e.message ?: "Verbindungsfehler"
        }
    )
    // Launched separately so the load returns without waiting for the blink (4 × 380 ms = 1520
    // ms); it runs after success and failure alike.
    scope.launch {
        blinkAnim.animateTo(1f, animationSpec = tween(durationMillis = 380, easing = LinearEasing))
        blinkAnim.animateTo(0f, animationSpec = tween(durationMillis = 380, easing = LinearEasing))
        blinkAnim.animateTo(1f, animationSpec = tween(durationMillis = 380, easing = LinearEasing))
        blinkAnim.animateTo(0f, animationSpec = tween(durationMillis = 380, easing = LinearEasing))
    }
    return true
}
