package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the list in a fixed order: an optional error banner, the players button, refresh, one
 * fixed item, then one row per match.
 */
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
        // Composable lambda instances serve directly as the item content functions
        errorMessage.value?.let { msg ->
            lazyColumn.item(null, null, composableLambdaInstance(354032898, true, ErrorBannerContent(msg)) as @Composable LazyItemScope.() -> Unit)
        }
        // When the error banner is present, every later item's position shifts by one.
        lazyColumn.item(null, null, composableLambdaInstance(-2008575454, true, PlayersButtonContent(onOpenPlayers)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(null, null, composableLambdaInstance(141934489, true, RefreshContent(scope, context, errorMessage, isLoading, matches)) as @Composable LazyItemScope.() -> Unit)
        lazyColumn.item(null, null, ComposableSingletonsCaptainHomeScreenKt.lambda5)
        val matchList = matches.value
        // Default content type of items(): none for every match
        val contentType: (GlsCaptainMatch) -> Any? = { null }
        // matchList is read once, so the count and every index lookup use the same list. Keys are
        // null, so rows are identified by position only.
        lazyColumn.items(matchList.size, null, { index -> contentType(matchList[index]) }, composableLambdaInstance(-632812321, true, captainHomeScreenItemContent(matchList, onOpenMatch)) as @Composable LazyItemScope.(Int) -> Unit)
    }
}
