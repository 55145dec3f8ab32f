/*
 * Wraps the hole-detail load in a click callback that runs in a coroutine scope owned by the
 * caller. The shared loading, error and detail states are passed through so the screen sees the
 * results.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click handler that reloads the hole detail in the given scope.
internal fun scrambleHoleDetailLaunch(
    scope: CoroutineScope,
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    detail: MutableState<GlsScrambleHoleDetail?>,
): () -> Unit = {
    scope.launch {
        // The Boolean result is discarded, and each click launches a coroutine of its own.
        scrambleHoleDetailScreenLoad(
            baseUrl,
            tournamentId,
            groupId,
            isLoading,
            errorMessage,
            detail
        )
    }
}
