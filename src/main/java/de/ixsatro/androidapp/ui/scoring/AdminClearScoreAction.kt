/*
 * Wraps a launch of clearScore in an object typed as (Int, Int) -> Unit, so a caller can pass it
 * around as a plain callback for a player id and hole number.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Has the same two-argument shape as AdminPickupScoreAction, so either can fill one callback slot.
 */
internal class AdminClearScoreAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val saveErrorMessage: MutableState<String?>,
    private val scorecard: MutableState<GlsScorecard?>
) : (Int, Int) -> Unit {
    /**
     * Starts a coroutine in scope and returns at once, so any exception reaches the scope rather
     * than the caller.
     */
    override fun invoke( playerId: Int, holeNr: Int) { scope.launch { clearScore(context, baseUrl, tournamentId, saveErrorMessage, scorecard, playerId, holeNr) } }
}
