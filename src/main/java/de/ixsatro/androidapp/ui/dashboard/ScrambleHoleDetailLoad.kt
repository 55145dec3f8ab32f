/*
 * Suspending pass-through that forwards every argument in order to scrambleHoleDetailScreenLoad.
 * It returns that call's Boolean unchanged, unlike the launch callback, which drops it.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail

internal suspend fun scrambleHoleDetailLoad(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    detail: MutableState<GlsScrambleHoleDetail?>
): Boolean {
    return scrambleHoleDetailScreenLoad(
        baseUrl,
        tournamentId,
        groupId,
        isLoading,
        errorMessage,
        detail
    )
}
