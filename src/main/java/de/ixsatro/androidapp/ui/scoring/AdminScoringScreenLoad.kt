package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.network.GlsApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the scorecard of the group into the given states. On the first load (no scorecard yet) it
 * jumps to the next incomplete hole and lets it blink. A null [groupId] loads the group of the
 * session's own token (the player's screen).
 */
internal suspend fun adminScoringScreenLoad(
    context: Context,
    baseUrl: String,
    tournamentId: Int,
    groupId: Int?,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    scorecard: MutableState<GlsScorecard?>,
    currentHole: MutableState<Int>,
    blinkAnim: Animatable<Float, AnimationVector1D>
): Boolean {
    // Without a session token nothing is requested and isLoading is left unchanged.
    val bearer = AuthSession.bearerToken(context) ?: run { errorMessage.value = "Keine gültige Sitzung."; return false }
    val client = GlsApiClient(baseUrl)
    isLoading.value = true; errorMessage.value = null
    return try {
        val sc = client.fetchScorecard(bearer, tournamentId, groupId)
        // Must be read before scorecard is assigned on the next line, or it would never be
        // true and the jump and blink would never happen.
        val firstLoad = scorecard.value == null
        scorecard.value = sc
        // On the first load jump to the next incomplete hole and let it blink
        if (firstLoad) {
            // A null completedHoles list counts as no completed holes.
            currentHole.value = computeNextIncompleteHole(sc.group.startHole, sc.totalHoles, (sc.completedHoles ?: emptyList()).toSet())
            scope.launch {
                // Ten cycles of 500 ms down and 500 ms up blink for about 10 seconds; this
                // runs in its own coroutine so the load returns without waiting for it.
                repeat(10) {
                    blinkAnim.animateTo(0.25f, tween(500))
                    blinkAnim.animateTo(1f, tween(500))
                }
            }
        }
        // isLoading is cleared on both the success and the failure path.
        isLoading.value = false
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) { errorMessage.value = e.message ?: "Scorecard konnte nicht geladen werden."; isLoading.value = false; false }
}
