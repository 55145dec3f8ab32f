/*
 * Turns a reload into a plain click handler: each call builds a PlayerHoleDetailReloadAction from
 * the stored values and runs it in the given coroutine scope.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayerHoleDetailReloadClick(
    private val scope: CoroutineScope,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val playerId: Int,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val detail: MutableState<GlsPlayerHoleDetail?>
) {
    /**
     * Returns before loading finishes; repeated clicks start separate coroutines that all write to
     * the same shared states.
     */
    operator fun invoke() {
        val reloadAction = PlayerHoleDetailReloadAction(
            baseUrl = baseUrl,
            tournamentId = tournamentId,
            playerId = playerId,
            isLoading = isLoading,
            errorMessage = errorMessage,
            detail = detail
        )
        // The reload lives only as long as the scope, so cancelling the scope stops an unfinished
        // load.
        scope.launch { reloadAction() }
    }
}
