package de.ixsatro.androidapp.ui.escorecard

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsScorecard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Wraps confirmMarker in a click handler. Each call launches a separate coroutine, so repeated
 * clicks run confirmMarker more than once.
 */
fun confirmMarkerAction(
    coroutineScope: CoroutineScope,
    context: Context,
    tournamentId: Int,
    targetPlayerId: Int,
    selectMarkerId: MutableState<Int?>,
    setIsBusy: MutableState<Boolean>,
    setErrorMessage: MutableState<String?>,
    setIsChoosingMarker: MutableState<Boolean>,
    setHasLoadedFresh: MutableState<Boolean>,
    myScorecard: MutableState<GlsScorecard?>,
    setHasViewedPreview: MutableState<Boolean>,
    setHasViewedSignedPreview: MutableState<Boolean>,
    setShowResetDialog: MutableState<Boolean>
): () -> Unit {
    return {
        // The work belongs to coroutineScope and stops when that scope is cancelled.
        coroutineScope.launch {
            confirmMarker(context, tournamentId, targetPlayerId, selectMarkerId, setIsBusy, setErrorMessage, setIsChoosingMarker, setHasLoadedFresh, myScorecard, setHasViewedPreview, setHasViewedSignedPreview, setShowResetDialog)
        }
    }
}
