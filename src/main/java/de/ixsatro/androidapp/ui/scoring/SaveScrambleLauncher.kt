/*
 * Wraps saveScramble as a one-argument function object that captures the scope, IDs, base URL and
 * Compose state holders, so only the stroke count is supplied per call.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches saveScramble(...) in the captured coroutine scope when invoked with scrambleStrokes. */
internal class SaveScrambleLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val groupId: Int,
    private val saveErrorMessage: MutableState<String?>,
    private val currentHole: MutableState<Int>,
    private val scorecard: MutableState<GlsScorecard?>,
) : (Int?) -> Unit {
    override fun invoke(scrambleStrokes: Int?) {
        // The nullable stroke count is passed on unchanged as the last argument, and this call
        // returns before the launched save finishes.
        scope.launch { saveScramble(context, baseUrl, tournamentId, groupId, saveErrorMessage, currentHole, scorecard, scrambleStrokes) }
    }
}
