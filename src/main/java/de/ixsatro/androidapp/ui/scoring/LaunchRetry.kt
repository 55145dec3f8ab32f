/*
 * Function object with the same captured values as LaunchReload. Each invoke starts a coroutine in
 * the stored scope that builds a RetryScorecard from those values and runs it.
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
internal class LaunchRetry(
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
        // A fresh RetryScorecard is built on every call. Its load writes the shared error,
        // loading, scorecard and hole states, and it receives the same scope for the blink
        // animation.
        scope.launch { RetryScorecard(context, baseUrl, tournamentId, groupId, scope, errorMessage, isLoading, scorecard, currentHole, blinkAnim).invoke() }
    }
}
