/*
 * Fills a LazyListScope with the captain home screen's rows: an optional error line, a players
 * button, a refresh button, a heading, then one row per match. It implements Function1, so it can
 * be passed directly as a LazyColumn content lambda; the shared MutableState values are read each
 * time it runs.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import kotlinx.coroutines.CoroutineScope

internal class CaptainHomeScreenLazyContent(
    private val errorMessage: MutableState<String?>,
    private val onOpenPlayers: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val matches: MutableState<List<GlsCaptainMatch>>,
    private val onOpenMatch: (GlsCaptainMatch) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // A null message adds no error row, so the buttons move up to the top.
        errorMessage.value?.let { msg ->
            lazyColumn.item { CaptainHomeScreenErrorText(msg) }
        }
        lazyColumn.item { CaptainHomeScreenOpenPlayersButton(onOpenPlayers) }
        lazyColumn.item { CaptainHomeScreenRefreshButton(scope, context, errorMessage, isLoading, matches) }
        lazyColumn.item { Text("Begegnungen", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp)) }
        // One snapshot feeds the row count, the content type and the item content, so all three
        // index the same list.
        val matchList = matches.value
        // Default content type of items(): none for every match
        val contentType: (GlsCaptainMatch) -> Any? = { null }
        // A null key makes items keyed by position.
        lazyColumn.items(matchList.size, null, { index -> contentType(matchList[index]) }) { index -> CaptainHomeScreenItemContent(index, matchList, onOpenMatch) }
    }
}
