/*
 * Turns the confirm-scores click into a plain function value: it closes the confirmation dialog
 * and then runs confirmScores in the given coroutine scope, passing along the screen's shared
 * state holders for it to update.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.launch

/** Action for "Confirm Scores" click — hide dialog, launch [confirmScores] coroutine. */
internal class ConfirmScoresClickAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val showConfirmDialogState: MutableState<Boolean>,
    private val context: android.content.Context,
    private val tournamentId: Int,
    private val targetPlayerId: Int,
    private val isBusyState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val hasLoadedFreshState: MutableState<Boolean>,
    private val scorecardState: MutableState<GlsScorecard?>,
    private val hasViewedPreviewState: MutableState<Boolean>,
    private val hasViewedSignedPreviewState: MutableState<Boolean>,
    private val showResetDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The dialog is closed synchronously before the coroutine is launched, so it is already
        // hidden while confirmScores runs or if it fails.
        showConfirmDialogState.value = false
        scope.launch {
            confirmScores(context, tournamentId, targetPlayerId, isBusyState, errorMessageState, hasLoadedFreshState, scorecardState, hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState)
        }
    }
}
