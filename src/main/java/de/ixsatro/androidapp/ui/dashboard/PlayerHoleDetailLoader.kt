/*
 * Bundles a base URL, tournament, player and three Compose states so that loading one player's
 * hole detail becomes a parameterless suspend call returning loadPlayerHoleDetail's Boolean
 * result.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail

class PlayerHoleDetailLoader(
    private val baseUrl: String,
    private val tournamentId: Int,
    private val playerId: Int,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val detail: MutableState<GlsPlayerHoleDetail?>
) {
    /**
     * Must run inside a coroutine; forwards every stored value by name and returns the result
     * unchanged.
     */
    suspend operator fun invoke(): Boolean = loadPlayerHoleDetail(
        baseUrl = baseUrl,
        tournamentId = tournamentId,
        playerId = playerId,
        isLoading = isLoading,
        errorMessage = errorMessage,
        detail = detail
    )
}
