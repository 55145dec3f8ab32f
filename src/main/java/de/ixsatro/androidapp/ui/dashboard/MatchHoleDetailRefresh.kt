/*
 * Wraps a match-hole detail reload as a plain () -> Unit callback, so it can be passed wherever a
 * no-argument action is expected. Each invocation launches a new coroutine in the supplied scope
 * that runs fetchMatchHoleDetail with the stored arguments.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsMatchHoleDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MatchHoleDetailRefresh(
    private val scope: CoroutineScope,
    private val baseUrl: String,
    private val tournamentId: Int,
    private val groupId: Int,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val detail: MutableState<GlsMatchHoleDetail?>,
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is dropped, and nothing stops a second call from starting before the
        // first finishes.
        scope.launch {
            fetchMatchHoleDetail(baseUrl, tournamentId, groupId, isLoading, errorMessage, detail)
        }
    }
}
