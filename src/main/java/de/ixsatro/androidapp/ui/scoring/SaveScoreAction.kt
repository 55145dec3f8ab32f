/*
 * Exposes save as a three-argument callback taking player id, hole number and strokes, running it
 * in a coroutine.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each call reuses the same scorecard and error-message states passed in here.
 */
internal class SaveScoreAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val saveErrorMessage: MutableState<String?>,
    private val scorecard: MutableState<GlsScorecard?>
) : (Int, Int, Int) -> Unit {
    /**
     * Returns at once, and failures surface in scope, not to the caller.
     */
    override fun invoke( playerId: Int, holeNr: Int, strokes: Int) { scope.launch { save(context, baseUrl, tournamentId, saveErrorMessage, scorecard, playerId, holeNr, strokes) } }
}
