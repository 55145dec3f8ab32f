/*
 * Shows one scramble team's scorecard for a tournament: the team's members, meta data, running
 * totals and a horizontally scrolling row of hole cells with OUT, IN and TOTAL summary cells. The
 * screen keeps three state holders (loading flag, error text and fetched detail) and passes them
 * to load calls from two effects, a polling loop keyed on tournament and group and a reload on
 * push updates. scrambleHoleDetailScreenLoad fills those holders from GlsApiClient.
 * ScrambleDetailContent builds the row from per-hole cells, and sumScrambleHoleRange supplies par
 * and gross sums for the summary cells.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlinx.coroutines.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScrambleHoleDetailScreen(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // The holders are kept as MutableState objects rather than only delegated values, so the load
    // calls can write them.
    val isLoadingState = remember { mutableStateOf(false) }
    val detailState = remember { mutableStateOf<GlsScrambleHoleDetail?>(null) }
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val isLoading by isLoadingState
    val detail by detailState
    val errorMessage by errorMessageState

    // Keyed on tournamentId and groupId, so a change of either cancels the running poll and starts
    // a new one for the new team.
    LaunchedEffect(tournamentId, groupId) {
        LivePoll.run(LivePoll.DEFAULT_INTERVAL_MS) { scrambleHoleDetailLoad(baseUrl, tournamentId, groupId, isLoadingState, errorMessageState, detailState) }
    }
    // Bei Push-Updates sofort nachladen.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // The effect restarts whenever updateCount changes, and the guard skips the run while the
        // count is still 0, leaving the first load to the polling effect.
        if (ScoreUpdateBus.updateCount > 0) scrambleHoleDetailLoad(baseUrl, tournamentId, groupId, isLoadingState, errorMessageState, detailState)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(detail?.groupName ?: "Team-Details") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Zurück") }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Once a detail exists it stays on screen during later reloads, and a failed reload
            // leaves the old detail in place, so the spinner and the error view only appear while
            // detail is null.
            when {
                isLoading && detail == null -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                // The !! is needed because a delegated property cannot be smart-cast after the
                // null check.
                detail != null -> ScrambleDetailContent(detail!!, scrambleHoleDetailLaunch(scope, baseUrl, tournamentId, groupId, isLoadingState, errorMessageState, detailState))
                else -> Column(
                    Modifier.fillMaxSize().padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(Icons.Default.Warning, null, Modifier.size(40.dp))
                    Spacer(Modifier.height(12.dp))
                    // This branch also covers the moment before any load has set isLoading, when
                    // errorMessage is still null and orEmpty yields an empty text under the icon.
                    Text(errorMessage.orEmpty(), textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Returns true on success and false on a caught failure. Only the detail is replaced on success; a
 * failure writes just the error text and keeps any earlier detail.
 */
internal suspend fun scrambleHoleDetailScreenLoad(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    detail: MutableState<GlsScrambleHoleDetail?>,
): Boolean {
    isLoading.value = true
    // The old error is cleared before the request, so a successful retry doesn't keep showing a
    // stale message.
    errorMessage.value = null
    return try {
        detail.value = GlsApiClient(baseUrl).fetchScrambleHoleDetail(tournamentId, groupId)
        isLoading.value = false
        true
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // Falls back to a fixed German text when the exception carries no message.
        errorMessage.value = error.message ?: "Team-Details konnten nicht geladen werden."
        isLoading.value = false
        false
    }
}

@Composable
private fun ScrambleDetailContent(detail: GlsScrambleHoleDetail, onRefresh: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(detail.memberNames, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Startzeit, Start-Tee und Team-Vorgabe als Meta-Zeile anzeigen.
        val meta = buildList {
            // A tee time is shown only when it is present and non-empty, and a start hole only
            // when it is above 0. For example, a tee time, startHole 10 and a null handicap give
            // "Startzeit … · Start-Tee 10". When all three are missing, no meta line is drawn at
            // all.
            detail.teeTime?.takeIf { it.isNotEmpty() }?.let { add("Startzeit $it") }
            if (detail.startHole > 0) add("Start-Tee ${detail.startHole}")
            detail.teamCourseHandicap?.let { add("Team-Vorgabe $it") }
        }
        if (meta.isNotEmpty()) {
            Text(
                meta.joinToString("  ·  "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Text(
            "Thru ${detail.thru}/${detail.holeCount}  ·  Brutto ${detail.grossTotal}  ·  Netto ${detail.netTotal}",
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
            style = MaterialTheme.typography.bodyMedium
        )
        TextButton(onClick = onRefresh) { Text("Aktualisieren") }
        Row(modifier = Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
            // The map keys are 1-based positions within the round, not course hole numbers. For 18
            // holes the row is 1–9, OUT, 10–18, IN, TOTAL. For 9 holes it is 1–9 and TOTAL only.
            // For 0 holes the range 1..0 is empty and TOTAL shows zeros.
            val frontEnd = minOf(9, detail.holeCount)
            for (holeNumber in 1..frontEnd) {
                ScrambleHoleCell(holeNumber, detail)
            }

            val frontSummary = sumScrambleHoleRange(detail, 1, frontEnd)
            if (detail.holeCount > 9) {
                ScrambleSummaryCell("OUT", frontSummary, showNet = false)
                for (holeNumber in 10..detail.holeCount) {
                    ScrambleHoleCell(holeNumber, detail)
                }
                val backSummary = sumScrambleHoleRange(detail, 10, detail.holeCount)
                ScrambleSummaryCell("IN", backSummary, showNet = false)

                // TOTAL gross and par are added up from the two halves. Net is not summed per
                // hole, so it comes from detail.netTotal.
                val gross = frontSummary.gross + backSummary.gross
                val par = frontSummary.par + backSummary.par
                ScrambleSummaryCell("TOTAL", ScrambleHoleSums(gross, par), showNet = true, detail.netTotal)
            } else {
                ScrambleSummaryCell("TOTAL", frontSummary, showNet = true, detail.netTotal)
            }
        }
    }
}

@Composable
private fun ScrambleHoleCell(holeNumber: Int, detail: GlsScrambleHoleDetail) {
    val holeInfo = detail.holes[holeNumber.toString()]
    val score = detail.scores[holeNumber.toString()]
    // Counts as picked up only when the map exists and its entry is exactly true. A missing map or
    // entry means not picked up.
    val pickedUp = detail.pickedUpHoles?.get(holeNumber.toString()) == true

    Column(
        modifier = Modifier.width(52.dp).padding(horizontal = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label shifts the position by firstHoleNumber. For example, with firstHoleNumber 10,
        // position 1 is labelled 10.
        Text(
            "${detail.firstHoleNumber + holeNumber - 1}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // A picked-up hole still needs a score entry to show its grey "X". Without a score it
        // falls through to the dash cell.
        if (score != null) {
            val bg = if (pickedUp) Color(0xFF888888) else MaterialTheme.colorScheme.primary
            Box(
                modifier = Modifier.fillMaxWidth().height(40.dp)
                    .background(bg, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    if (pickedUp) "X" else "$score",
                    style = MaterialTheme.typography.labelLarge,
                    color = Color.White
                )
            }
        } else {
            Box(
                modifier = Modifier.fillMaxWidth().height(40.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text("–", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The par line is left out when the hole info or its par is missing.
        holeInfo?.par?.let {
            Text("Par $it", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun ScrambleSummaryCell(
    label: String,
    sums: ScrambleHoleSums,
    showNet: Boolean,
    netOverride: Int = 0
) {
    Column(
        modifier = Modifier.width(64.dp).padding(horizontal = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Box(
            modifier = Modifier.fillMaxWidth().height(40.dp)
                .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(sums.gross.toString(), style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
        }
        // netOverride defaults to 0 and is shown only when showNet is true, which the content
        // passes for the TOTAL cell alone.
        Text(
            if (showNet) "Par ${sums.par} · N $netOverride" else "Par ${sums.par}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

private fun sumScrambleHoleRange(
    detail: GlsScrambleHoleDetail,
    from: Int,
    to: Int
): ScrambleHoleSums {
    // Missing hole info or scores count as 0, so gross sums only the entered scores while par sums
    // every hole with a known par. For example, pars 4, 3 and 5 with scores 5 and 3 on the first
    // two holes give gross 8 and par 12. A from greater than to returns zeros.
    var par = 0
    var gross = 0
    for (holeNumber in from..to) {
        par += detail.holes[holeNumber.toString()]?.par ?: 0
        // Scores of picked-up holes are included in gross like any other entered score.
        gross += detail.scores[holeNumber.toString()] ?: 0
    }
    return ScrambleHoleSums(gross = gross, par = par)
}
