/*
 * Offers the same loading call as a parameterless suspend reload action that ignores the Boolean
 * result loadPlayerHoleDetail returns.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail

class PlayerHoleDetailReloadAction(
    private val baseUrl: String,
    private val tournamentId: Int,
    private val playerId: Int,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val detail: MutableState<GlsPlayerHoleDetail?>
) {
    suspend operator fun invoke(): Unit {
        // Arguments are positional, so their order must match loadPlayerHoleDetail's parameter
        // list.
        loadPlayerHoleDetail(baseUrl, tournamentId, playerId, isLoading, errorMessage, detail)
    }
}
