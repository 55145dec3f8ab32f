/*
 * Forwards every argument by name, unchanged, to loadMatchHoleDetailData and returns its Boolean
 * result; this wrapper neither touches the three MutableState holders itself nor adds error
 * handling.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsMatchHoleDetail

internal suspend fun fetchMatchHoleDetail(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    detail: MutableState<GlsMatchHoleDetail?>,
): Boolean = loadMatchHoleDetailData(
    baseUrl = baseUrl,
    tournamentId = tournamentId,
    groupId = groupId,
    isLoading = isLoading,
    errorMessage = errorMessage,
    detail = detail,
)
