/*
 * Holds the inputs for one scorecard load and runs adminScoringScreenLoad when invoked, so a retry
 * can be built now and run later from a coroutine.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope

/** Reloads the scorecard. */
internal class RetryScorecard(
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val groupId: Int,
    private val scope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val scorecard: MutableState<GlsScorecard?>,
    private val currentHole: MutableState<Int>,
    private val blinkAnim: Animatable<Float, AnimationVector1D>
) {
    /**
     * Being suspend, invoke must run inside a coroutine, as LaunchRetry does. The Boolean result
     * is discarded, so callers see the outcome only through the shared states.
     */
    suspend operator fun invoke() {
        adminScoringScreenLoad(
            context, baseUrl, tournamentId, groupId, scope,
            errorMessage, isLoading, scorecard, currentHole, blinkAnim
        )
    }
}
