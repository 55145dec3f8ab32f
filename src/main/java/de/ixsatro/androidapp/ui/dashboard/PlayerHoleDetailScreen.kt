/*
 * Shows one player's hole-by-hole round detail for a tournament. Three state holders (detail,
 * loading flag and error text) are shared by the initial load, the push-driven reload, the refresh
 * button and the Scaffold, which picks a spinner, the content or an error from them.
 * loadPlayerHoleDetail is the common fetch that writes all three states and reports success.
 * Content lays out a summary header followed by one row per hole. SummaryItem stacks a value over
 * a label, and scoreColor maps strokes against par to a colour.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlinx.coroutines.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerHoleDetailScreen(
    baseUrl: String,
    tournamentId: Int,
    playerId: Int,
    format: String,
    onBack: () -> Unit,
) {
    // This scope is used only by the refresh click, which launches its reload outside the
    // composition's effects.
    val scope = rememberCoroutineScope()
    // Keyed like the load below, so another player starts from an empty screen.
    val detail = remember(tournamentId, playerId) { mutableStateOf<GlsPlayerHoleDetail?>(null) }
    // Keyed like detail, so switching player also resets the spinner and error state.
    val isLoading = remember(tournamentId, playerId) { mutableStateOf(false) }
    val errorMessage = remember(tournamentId, playerId) { mutableStateOf<String?>(null) }

    // Changing tournamentId or playerId cancels the running block and starts a new one for the new
    // player.
    LaunchedEffect(tournamentId, playerId) {
        LivePoll.run {
            PlayerHoleDetailLoader(baseUrl, tournamentId, playerId, isLoading, errorMessage, detail)()
        }
    }

    // Auto-refresh on push
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // The effect also runs on first composition with a count of 0, and this guard keeps that
        // pass from duplicating the initial load. A push that moves the count from 0 to 1 triggers
        // one reload.
        if (ScoreUpdateBus.updateCount > 0) {
            PlayerHoleDetailReloadAction(baseUrl, tournamentId, playerId, isLoading, errorMessage, detail)()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { PlayerHoleDetailTitle(detail) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when {
                // The spinner shows only while nothing has been loaded yet. A reload that starts
                // with detail already present keeps the old content on screen.
                isLoading.value && detail.value == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // Detail takes priority over an error. If a refresh fails after an earlier
                // success, the old detail stays non-null, so the content remains and the error
                // text is not shown.
                detail.value != null -> {
                    Content(
                        detail = detail.value!!,
                        format = format,
                        onRefresh = PlayerHoleDetailReloadClick(scope, baseUrl, tournamentId, playerId, isLoading, errorMessage, detail)::invoke,
                    )
                }
                // This branch is reached only with no detail and no load in progress, so it covers
                // a failed first load.
                errorMessage.value != null -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Warning,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = errorMessage.value ?: "",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                else -> {
                    // At first composition nothing is loading yet and both detail and error are
                    // null, so a spinner fills that gap instead of a blank screen.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

/**
 * Sets loading and clears the error before fetching. On success it stores the result, and on
 * failure it leaves any previous detail untouched. Both paths clear the loading flag, and the
 * Boolean tells callers whether the fetch worked.
 */
internal suspend fun loadPlayerHoleDetail(
    baseUrl: String,
    tournamentId: Int,
    playerId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    detail: MutableState<GlsPlayerHoleDetail?>,
): Boolean {
    isLoading.value = true
    errorMessage.value = null
    return try {
        // A new client is built on every call from the given baseUrl.
        val client = GlsApiClient(baseUrl)
        detail.value = client.fetchPlayerHoleDetail(tournamentId, playerId)
        isLoading.value = false
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // An exception without a message falls back to a fixed German text.
        errorMessage.value = e.message ?: "Rundendetails konnten nicht geladen werden."
        isLoading.value = false
        false
    }
}

@Composable
private fun Content(
    detail: GlsPlayerHoleDetail,
    format: String,
    onRefresh: () -> Unit,
) {
    // Holes are numbered 1..holeCount within the round; HoleRowItem turns them into course hole
    // numbers through firstHoleNumber.
    val holes = (1..detail.holeCount).toList()
    // Item 0 is the summary header, and the hole rows follow it. A holeCount of 0 leaves only the
    // header.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item { with(SummaryHeaderItem(onRefresh, detail, format)) { Content() } }
        // The count equals holeCount, and each index passed to HoleRowItem indexes into holes.
        items(
            count = holes.size,
            key = ItemKeySelector({ it }, holes),
            contentType = ItemContentTypeSelector(ItemNullContentType, holes),
        ) { index ->
            with(HoleRowItem(holes, detail)) { Content(index) }
        }
    }
}

@Composable
internal fun SummaryItem(label: String, value: String) {
    // The value sits above its smaller, muted label.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, style = MaterialTheme.typography.titleLarge)
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Under par is red and over par is blue. Par returns Unspecified so the caller's default text
 * colour applies. For example, 3 strokes on a par 4 gives red, and 5 strokes gives blue.
 */
internal fun scoreColor(strokes: Int, par: Int): Color {
    return when {
        strokes < par -> Color.Red
        strokes > par -> Color(0xFF1565C0)
        else -> Color.Unspecified
    }
}
