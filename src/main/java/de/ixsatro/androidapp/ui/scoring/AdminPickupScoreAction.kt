/*
 * Turns a call with player id and hole number into a coroutine running pickupScore.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor fixes the tournament, server URL and both state holders for every call.
 */
internal class AdminPickupScoreAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val saveErrorMessage: MutableState<String?>,
    private val scorecard: MutableState<GlsScorecard?>
) : (Int, Int) -> Unit {
    /**
     * Returns before pickupScore runs, and any exception reaches scope.
     */
    override fun invoke( playerId: Int, holeNr: Int) { scope.launch { pickupScore(context, baseUrl, tournamentId, saveErrorMessage, scorecard, playerId, holeNr) } }
}
