/*
 * Builds a no-argument callback that launches confirmMarker in the given coroutine scope when
 * invoked. It passes along the tournament and player ids and every piece of Compose state that
 * confirmMarker may read or update.
 */
package de.ixsatro.androidapp.ui.escorecard

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsScorecard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun confirmMarkerAction(
    coroutineScope: CoroutineScope,
    context: Context,
    tournamentId: Int,
    targetPlayerId: Int,
    selectedMarkerIdState: MutableState<Int?>,
    isBusyState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    isChoosingMarkerState: MutableState<Boolean>,
    hasLoadedFreshState: MutableState<Boolean>,
    scorecardState: MutableState<GlsScorecard?>,
    hasViewedPreviewState: MutableState<Boolean>,
    hasViewedSignedPreviewState: MutableState<Boolean>,
    showResetDialogState: MutableState<Boolean>
): () -> Unit {
    return {
        // Each call starts its own coroutine, so the callback returns at once without waiting for
        // confirmMarker to finish.
        coroutineScope.launch {
            confirmMarker(context, tournamentId, targetPlayerId, selectedMarkerIdState, isBusyState, errorMessageState, isChoosingMarkerState, hasLoadedFreshState, scorecardState, hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState)
        }
    }
}
