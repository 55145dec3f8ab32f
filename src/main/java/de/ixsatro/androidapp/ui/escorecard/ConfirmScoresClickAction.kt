package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScorecard
import kotlinx.coroutines.launch

/** Action for "Confirm Scores" click — hide dialog, launch [confirmScores] coroutine. */
internal class ConfirmScoresClickAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val showConfirmDialogDelegate: MutableState<Boolean>,
    private val context: android.content.Context,
    private val tournamentId: Int,
    private val targetPlayerId: Int,
    private val isBusyDelegate: MutableState<Boolean>,
    private val errorMessageDelegate: MutableState<String?>,
    private val hasLoadedFreshDelegate: MutableState<Boolean>,
    private val scorecardDelegate: MutableState<GlsScorecard?>,
    private val hasViewedPreviewDelegate: MutableState<Boolean>,
    private val hasViewedSignedPreviewDelegate: MutableState<Boolean>,
    private val showResetDialogDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The dialog is hidden synchronously, before the coroutine starts. It closes even while
     * confirmScores is still running or if it fails.
     */
    override fun invoke() {
        showConfirmDialogDelegate.value = false
        // The call runs in the given scope, so cancelling that scope cancels the confirmation.
        scope.launch {
            confirmScores(context, tournamentId, targetPlayerId, isBusyDelegate, errorMessageDelegate, hasLoadedFreshDelegate, scorecardDelegate, hasViewedPreviewDelegate, hasViewedSignedPreviewDelegate, showResetDialogDelegate)
        }
    }
}
