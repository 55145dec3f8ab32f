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
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus

@Composable
fun PlayerHoleDetailScreen(
    baseUrl: String,
    tournamentId: Int,
    playerId: Int,
    format: String,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val detail = remember { mutableStateOf<GlsPlayerHoleDetail?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Returns true on success and false on failure. The old error is cleared first, and isLoading
    // is reset on both paths.
    suspend fun load(): Boolean {
        isLoading.value = true
        errorMessage.value = null
        return try {
            val client = GlsApiClient(baseUrl)
            // Detail is replaced only when the fetch succeeds; on failure the previous value
            // stays.
            detail.value = client.fetchPlayerHoleDetail(tournamentId, playerId)
            isLoading.value = false
            true
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception carries no message.
            errorMessage.value = e.message ?: "Rundendetails konnten nicht geladen werden."
            isLoading.value = false
            false
        }
    }

    // Keyed on tournament and player, so opening another player cancels this block and starts it
    // again.
    LaunchedEffect(tournamentId, playerId) {
        LivePoll.run {
            load()
        }
    }

    // Auto-refresh on push
    val updateCount = ScoreUpdateBus.updateCount
    LaunchedEffect(updateCount) {
        // The count is checked for zero so this effect does not fetch on entry, since the effect
        // above already loads; each later change of the count restarts it and reloads.
        if (ScoreUpdateBus.updateCount > 0) load()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(detail.value?.playerName ?: "Rundendetails") },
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
                // The spinner appears only while nothing has been loaded yet; a refresh with data
                // already present keeps the old content on screen.
                isLoading.value && detail.value == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // Detail is checked before the error, so a failed refresh keeps showing the last
                // loaded data and the error text stays hidden.
                detail.value != null -> {
                    Content(
                        detail = detail.value!!,
                        format = format,
                        onRefresh = {
                            scope.launch { load() }
                        },
                    )
                }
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
                    // This is reached on the first composition, before load() has set isLoading,
                    // so a spinner shows rather than an empty screen.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

@Composable
private fun Content(
    detail: GlsPlayerHoleDetail,
    format: String,
    onRefresh: () -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Header
        item {
            // If any row has scoreHc, the raw and handicap totals are shown side by side.
            // Otherwise only one result is shown.
            val showPrelim = detail.scores.any { it.scoreHc != null }
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = detail.playerName,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            detail.club?.let {
                                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                            // Sum of scores plus sum of strokesRec, e.g. 40 + 5 shows "Total 45
                            // (Hcp 5)".
                            val totalHcpDisplay = detail.scores.sumOf { it.score } + detail.scores.sumOf { it.strokesRec }
                            Text(
                                text = "Total $totalHcpDisplay (Hcp ${detail.scores.sumOf { it.strokesRec }}) Fmt: $format",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            if (detail.progress.finished) {
                                Text("🏆", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                    IconButton(onClick = onRefresh) {
                        Icon(
                            imageVector = Icons.Filled.Refresh,
                            contentDescription = "Aktualisieren",
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // Summary cards
                Spacer(modifier = Modifier.height(12.dp))
                val totalStrokes = detail.scores.sumOf { it.score }
                val totalPar = detail.scores.sumOf { it.par }
                val totalScoreDisplay = totalStrokes + detail.scores.sumOf { it.strokesRec }
                // Uses raw strokes without strokesRec, summed only over holes that have a score
                // row. For example, 40 strokes against par 36 gives "+4", and an even round shows
                // "0". Negative values already carry their minus sign.
                val vsPar = totalStrokes - totalPar
                val vsParDisplay = when {
                    vsPar > 0 -> "+$vsPar"
                    else -> "$vsPar"
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant,
                            androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
                        )
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // Reads as played over total, e.g. "9/18".
                    SummaryItem(label = "Gespielt", value = "${detail.progress.holesPlayed}/${detail.holeCount}")
                    SummaryItem(label = "vs Par", value = vsParDisplay)
                    if (showPrelim) {
                        SummaryItem(label = "Roh", value = "$totalStrokes")
                        SummaryItem(label = "Hcp", value = "$totalScoreDisplay")
                    } else {
                        SummaryItem(label = "Ergebnis", value = "$totalScoreDisplay")
                    }
                }
            }
        }

        // Hole rows
        val holes = (1..detail.holeCount).toList()
        // Rows run from 1 to holeCount. Holes without a score row show dashes, and a holeCount of
        // 0 gives no rows.
        items(holes) { hole ->
            val scoreRow = detail.scores.find { it.hole == hole }

            val holeScoreDisplay = if (scoreRow != null) {
                // Clamped at zero, e.g. score 1 with strokesRec -2 gives -1 and shows 0.
                maxOf(scoreRow.score + scoreRow.strokesRec, 0)
            } else null

            val holeStrokesDisplay = when {
                scoreRow == null -> "—"
                // Strokes above maxStrokesFirst show as a range, e.g. a maximum of 8 with 10
                // strokes reads "8…10".
                scoreRow.strokes > detail.waves.maxStrokesFirst -> "${detail.waves.maxStrokesFirst}…${scoreRow.strokes}"
                else -> "${scoreRow.strokes}"
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "$hole", modifier = Modifier.weight(1f))
                Text(
                    text = holeStrokesDisplay,
                    modifier = Modifier.weight(1f),
                    color = if (scoreRow != null) scoreColor(scoreRow.strokes, scoreRow.par) else Color.Unspecified,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = holeScoreDisplay?.toString() ?: "—",
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

@Composable
private fun SummaryItem(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, style = MaterialTheme.typography.titleLarge)
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

private fun scoreColor(strokes: Int, par: Int): Color {
    return when {
        // Under par is drawn red and over par blue; par itself keeps the default text color.
        strokes < par -> Color.Red
        strokes > par -> Color(0xFF1565C0)
        else -> Color.Unspecified
    }
}
