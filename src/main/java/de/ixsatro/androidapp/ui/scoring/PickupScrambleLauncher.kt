/*
 * Wraps pickupScramble as a no-argument function object holding the scope, IDs, base URL and
 * Compose state holders, so a caller can trigger it without those values.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches pickupScramble(...) in the captured coroutine scope when invoked. */
internal class PickupScrambleLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val groupId: Int,
    private val saveErrorMessage: MutableState<String?>,
    private val currentHole: MutableState<Int>,
    private val scorecard: MutableState<GlsScorecard?>,
) : () -> Unit {
    override fun invoke() {
        // Returns at once without awaiting; each call starts a new coroutine, even while an
        // earlier one is still running.
        scope.launch { pickupScramble(context, baseUrl, tournamentId, groupId, saveErrorMessage, currentHole, scorecard) }
    }
}
