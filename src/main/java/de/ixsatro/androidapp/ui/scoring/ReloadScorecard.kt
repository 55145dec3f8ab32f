/*
 * Suspending pass-through to adminScoringScreenLoad that only accepts a non-null group id, so it
 * always loads that group rather than the group of the session's own token.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope

/** Reloads the scorecard and returns the result of [adminScoringScreenLoad]. */
internal suspend fun reloadScorecard(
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
    // Returns true when the scorecard was fetched and stored. Returns false when the session has
    // no bearer token or the fetch threw. Cancellation is rethrown rather than turned into false.
    return adminScoringScreenLoad(
        context = context,
        baseUrl = baseUrl,
        tournamentId = tournamentId,
        groupId = groupId,
        scope = scope,
        errorMessage = errorMessage,
        isLoading = isLoading,
        scorecard = scorecard,
        currentHole = currentHole,
        blinkAnim = blinkAnim
    )
}
