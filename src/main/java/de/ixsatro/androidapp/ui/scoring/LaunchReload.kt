/*
 * Function object that holds everything a scorecard load needs, so a caller can pass the reload as
 * a plain no-argument callback. Each invoke starts a coroutine in the stored scope that runs
 * reloadScorecard for the fixed, non-null group id.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches a scorecard reload in the given scope. */
internal class LaunchReload(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val groupId: Int,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val scorecard: MutableState<GlsScorecard?>,
    private val currentHole: MutableState<Int>,
    private val blinkAnim: Animatable<Float, AnimationVector1D>
) : () -> Unit {
    override fun invoke() {
        // Launching returns at once and drops the Boolean result. The jump to the next incomplete
        // hole and the blink happen only while no scorecard is stored yet.
        scope.launch {
            reloadScorecard(
                context,
                baseUrl,
                tournamentId,
                groupId,
                scope,
                errorMessage,
                isLoading,
                scorecard,
                currentHole,
                blinkAnim
            )
        }
    }
}
