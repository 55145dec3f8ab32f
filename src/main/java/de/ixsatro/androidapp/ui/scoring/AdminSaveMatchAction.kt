package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * groupId is fixed for each instance, while the score actions take player and hole with every
 * call.
 */
internal class AdminSaveMatchAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val groupId: Int,
    private val saveErrorMessage: MutableState<String?>,
    private val currentHole: MutableState<Int>,
    private val scorecard: MutableState<GlsScorecard?>
) : (String?) -> Unit {
    /**
     * Returns immediately, and any exception surfaces in scope rather than to the caller. A null
     * result clears the hole's result.
     */
    override fun invoke( result: String?) { scope.launch { saveMatch(context, baseUrl, tournamentId, groupId, saveErrorMessage, currentHole, scorecard, result) } }
}
