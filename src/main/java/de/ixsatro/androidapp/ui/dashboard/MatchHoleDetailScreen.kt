/*
 * Shows a matchplay pairing hole by hole. The screen keeps the loaded detail, a loading flag and
 * an error text in three remembered states, and chooses a spinner, the content or an error message
 * from them. It refreshes that data on a LivePoll loop keyed to tournament and group, and again
 * whenever ScoreUpdateBus.updateCount changes. The content builds a running-margin map in play
 * order from the start tee, draws one cell per hole, adds OUT/IN/TOTAL summary cells built with
 * sumMatchHoleRange, and ends with a colour legend. loadMatchHoleDetailData writes the same three
 * states and rethrows cancellation instead of reporting it as an error.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import de.ixsatro.androidapp.data.model.GlsMatchHoleDetail
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlin.math.min
import kotlinx.coroutines.CancellationException

/**
 * Three colours shared by the hole cells and the legend: side A ahead, all square, side B ahead.
 * formatRunningMargin and MatchLegend both read these, so the legend always matches the cell
 * colours.
 */
private val ColorSideA = Color(0xFF1A5632)
private val ColorHalved = Color(0xFFD4AC00)
private val ColorSideB = Color(0xFF8B1A1A)

/**
 * Loch-fuer-Loch-Ansicht einer Matchplay-Paarung: laufender Stand je Loch,
 * Zwischensummen (Par, Laenge, Matchstand) und Farblegende.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MatchHoleDetailScreen(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    sideAName: String,
    sideBName: String,
    onBack: () -> Unit,
) {
    // This scope is handed to MatchHoleDetailRefresh for the refresh button, because an onClick
    // handler is not a composable context and cannot launch work itself.
    val scope = rememberCoroutineScope()
    // The MutableState objects are passed on, not just their values, so the loaders can write
    // results back; the delegated vals below only read them for rendering.
    val detailState = remember { mutableStateOf<GlsMatchHoleDetail?>(null) }
    val loadingState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val detail by detailState
    val loading by loadingState
    val error by errorState

    // Live-Polling alle 8 Sekunden.
    LaunchedEffect(tournamentId, groupId) {
        // The effect is keyed on tournamentId and groupId, so changing either cancels the running
        // loop and starts a new one.
        LivePoll.run(LivePoll.DEFAULT_INTERVAL_MS) { fetchMatchHoleDetail(baseUrl, tournamentId, groupId, loadingState, errorState, detailState) }
    }
    // Bei jedem Signal des ScoreUpdateBus sofort nachladen.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // This effect re-runs each time updateCount changes; the > 0 guard skips the run while the
        // counter is still 0 or below, leaving that load to the poll.
        if (ScoreUpdateBus.updateCount > 0) fetchMatchHoleDetail(baseUrl, tournamentId, groupId, loadingState, errorState, detailState)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("$sideAName  -  $sideBName") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // The delegated detail cannot be smart-cast, so it is copied into a local to let the
            // branch below pass it as non-null.
            val current = detail
            when {
                // The spinner appears only while nothing has been loaded yet; once data exists, a
                // running refresh keeps the old content on screen.
                loading && current == null -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // Content wins over an error: if a refresh fails after a successful load, the
                // error text is set but not shown here.
                current != null -> MatchDetailContent(
                    detail = current,
                    sideAName = sideAName,
                    sideBName = sideBName,
                    onRefresh = MatchHoleDetailRefresh(scope, baseUrl, tournamentId, groupId, loadingState, errorState, detailState),
                )
                else -> {
                    // Reached when there is no detail and no load is running. After a failed first
                    // load, error holds the message; if error is null, an empty text is shown
                    // under the icon.
                    Column(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(40.dp))
                        Spacer(Modifier.height(12.dp))
                        Text(error ?: "", textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }
}

internal suspend fun loadMatchHoleDetailData(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    detail: MutableState<GlsMatchHoleDetail?>,
): Boolean {
    // Clearing error first removes the last failure message at the start of each attempt. Detail
    // is not cleared, so earlier data stays visible during and after a failed refresh.
    isLoading.value = true
    errorMessage.value = null
    return try {
        // A new client is built for every call from the current baseUrl.
        val client = GlsApiClient(baseUrl)
        detail.value = client.fetchMatchHoleDetail(tournamentId, groupId)
        isLoading.value = false
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Falls back to a fixed German text when the exception has no message. The false result
        // tells the caller the load failed.
        errorMessage.value = e.message ?: "Match-Details konnten nicht geladen werden."
        isLoading.value = false
        false
    }
}

/**
 * Lays out the summary text, the refresh button, a horizontally scrolling row of hole and summary
 * cells, and the legend.
 */
@Composable
private fun MatchDetailContent(
    detail: GlsMatchHoleDetail,
    sideAName: String,
    sideBName: String,
    onRefresh: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty or null teeTime and a startHole of 0 or below are both left out; if both are
        // missing, no summary line is drawn.
        val summaryLines = buildList {
            detail.teeTime?.takeIf { it.isNotEmpty() }?.let { add("Startzeit $it") }
            if (detail.startHole > 0) add("Start-Tee ${detail.startHole}")
        }
        if (summaryLines.isNotEmpty()) {
            Text(
                summaryLines.joinToString("  ·  "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Example: thru 7, holeCount 18, statusText "2 UP", 3/2/1 gives "Thru 7/18  ·  2 UP  ·  3
        // won (A) / 2 halved / 1 won (B)".
        val balanceText = "Thru ${detail.thru}/${detail.holeCount}  ·  ${detail.statusText}  ·  " +
            "${detail.holesWonA} won ($sideAName) / ${detail.holesHalved} halved / " +
            "${detail.holesWonB} won ($sideBName)"
        Text(
            balanceText,
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
            style = MaterialTheme.typography.bodyMedium,
        )

        TextButton(onClick = onRefresh) { Text("⟳ Aktualisieren") }

        // Laufender Stand nach jedem Loch, in Spielreihenfolge ab dem Start-Tee gezaehlt.
        val runningMargin = remember(detail) { computeRunningMargin(detail) }

        // holeCount 18 gives 1..9 here and 10..18 later; holeCount 6 gives 1..6; 0 or below gives
        // an empty range and no cells.
        val frontHoles = 1..min(9, detail.holeCount)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            frontHoles.forEach { holeNr ->
                MatchHoleCell(holeNr = holeNr, detail = detail, runningMargin = runningMargin)
            }
            // The first nine holes are summed under "OUT" and holes 10 and up under "IN".
            val frontSums = sumMatchHoleRange(detail, 1, min(9, detail.holeCount))
            // With nine holes or fewer, OUT and TOTAL below show the same front sums.
            if (detail.holeCount > 9) {
                MatchSummaryCell(label = "OUT", sums = frontSums, sideAName = sideAName, sideBName = sideBName)
                (10..detail.holeCount).forEach { holeNr ->
                    MatchHoleCell(holeNr = holeNr, detail = detail, runningMargin = runningMargin)
                }
                // The back range starts at 10, matching the cells drawn just above.
                val backSums = sumMatchHoleRange(detail, 10, detail.holeCount)
                MatchSummaryCell(label = "IN", sums = backSums, sideAName = sideAName, sideBName = sideBName)
                // TOTAL adds the two halves instead of summing all holes again. hasLength is true
                // if either half had any length.
                val totalSums = MatchHoleSums(
                    wonA = frontSums.wonA + backSums.wonA,
                    halved = frontSums.halved + backSums.halved,
                    wonB = frontSums.wonB + backSums.wonB,
                    par = frontSums.par + backSums.par,
                    length = frontSums.length + backSums.length,
                    hasLength = frontSums.hasLength || backSums.hasLength,
                )
                MatchSummaryCell(label = "TOTAL", sums = totalSums, sideAName = sideAName, sideBName = sideBName)
            } else {
                MatchSummaryCell(label = "OUT", sums = frontSums, sideAName = sideAName, sideBName = sideBName)
                MatchSummaryCell(label = "TOTAL", sums = frontSums, sideAName = sideAName, sideBName = sideBName)
            }
        }

        Spacer(Modifier.height(16.dp))
        MatchLegend(sideAName = sideAName, sideBName = sideBName)
    }
}

/** Eine Loch-Zelle: Loch-Nr. oben, Stand-Block, ggf. Laenge darunter. */
@Composable
private fun MatchHoleCell(holeNr: Int, detail: GlsMatchHoleDetail, runningMargin: Map<Int, Int>) {
    // Holes and results are keyed by the relative hole number as a string; holeNr runs from 1 to
    // holeCount.
    val info = detail.holes[holeNr.toString()]
    // Loecher ohne Ergebnis haben keinen Eintrag und zeigen einen neutralen Block.
    val margin = runningMargin[holeNr]
    Column(
        modifier = Modifier.width(52.dp).padding(horizontal = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Shifts the label by firstHoleNumber: with firstHoleNumber 10, holeNr 1 shows 10 and
        // holeNr 9 shows 18.
        val absoluteHoleNumber = detail.firstHoleNumber + holeNr - 1
        Text(
            absoluteHoleNumber.toString(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        if (margin != null) {
            val (label, color) = formatRunningMargin(margin)
            Box(
                modifier = Modifier.fillMaxWidth().height(40.dp)
                    .background(color, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(label, color = Color.White, style = MaterialTheme.typography.labelLarge)
            }
        } else {
            Box(
                modifier = Modifier.fillMaxWidth().height(40.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("–", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The length line appears only when the hole has info and that info has a non-null length.
        info?.length?.let {
            Text(
                "$it m",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** IN-/OUT-/TOTAL-Feld: Matchstand + Summe Par und Länge. */
@Composable
private fun MatchSummaryCell(label: String, sums: MatchHoleSums, sideAName: String, sideBName: String) {
    // The summary stand counts holes won within the range, regardless of play order, unlike the
    // running margin. Example: wonA 4, wonB 2 gives side A's name, cut to 7 characters, followed
    // by 2.
    val margin = sums.wonA - sums.wonB
    val matchStand = when {
        margin > 0 -> "${shortenName(sideAName, 7)} $margin"
        margin < 0 -> "${shortenName(sideBName, 7)} ${-margin}"
        else -> "AS"
    }
    Column(
        modifier = Modifier.width(64.dp).padding(horizontal = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Box(
            modifier = Modifier.fillMaxWidth().height(40.dp)
                .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                matchStand,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Text(
            "Par ${sums.par}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        if (sums.hasLength) {
            Text(
                "${sums.length} m",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Colour key for the hole cells, using the same three colours that formatRunningMargin returns.
 */
@Composable
private fun MatchLegend(sideAName: String, sideBName: String) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LegendRow(ColorSideA, "$sideAName UP")
        LegendRow(ColorHalved, "AS (All Square)")
        LegendRow(ColorSideB, "$sideBName UP")
    }
}

@Composable
private fun LegendRow(color: Color, label: String) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(14.dp).background(color, RoundedCornerShape(3.dp)),
        )
        Spacer(Modifier.width(8.dp))
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/** Kürzt Namen, die länger als [maxLen] sind, und hängt ein Auslassungszeichen an. */
private fun shortenName(name: String, maxLen: Int): String =
    if (name.length <= maxLen) name else name.substring(0, maxLen - 1) + "…"

/**
 * Berechnet den laufenden Vorsprung der Seite A gegenueber Seite B nach jedem
 * gewerteten Loch, in Spielreihenfolge ab dem Start-Tee. Loecher ohne Ergebnis
 * bekommen keinen Eintrag.
 */
private fun computeRunningMargin(detail: GlsMatchHoleDetail): Map<Int, Int> {
    // A startHole of 0 or below is treated as hole 1.
    val start = if (detail.startHole > 0) detail.startHole else 1
    val holeCount = detail.holeCount
    if (holeCount <= 0) return emptyMap()
    // Lists holes in play order by wrapping modulo holeCount: holeCount 18, start 10 gives 10..18
    // and then 1..9. A start above holeCount also wraps, e.g. start 20 with 18 holes begins at 2.
    val chronological = (0 until holeCount).map { offset -> ((start - 1 + offset) % holeCount) + 1 }
    val running = mutableMapOf<Int, Int>()
    var margin = 0
    for (holeNr in chronological) {
        // Missing or unknown results hit continue, so the hole gets no entry and the margin
        // carries over. "halved" keeps the margin but still records it.
        when (detail.results[holeNr.toString()]) {
            "a" -> margin++
            "b" -> margin--
            "halved" -> Unit
            else -> continue
        }
        // Only holes whose result is "a", "b" or "halved" reach this line. Example: a, b, a gives
        // 1, 0, 1.
        running[holeNr] = margin
    }
    return running
}

/** Beschriftung und Farbe fuer einen Zwischenstand. */
private fun formatRunningMargin(margin: Int): Pair<String, Color> {
    // Example: 0 gives "AS" in yellow, 3 gives "3UP" in green, -2 gives "2DN" in red.
    if (margin == 0) return "AS" to ColorHalved
    val abs = kotlin.math.abs(margin)
    val suffix = if (margin > 0) "UP" else "DN"
    return "$abs$suffix" to (if (margin > 0) ColorSideA else ColorSideB)
}

/**
 * Both bounds are inclusive. When startHole is greater than endHole (e.g. holeCount 0 gives 1..0),
 * every total stays zero.
 */
private fun sumMatchHoleRange(detail: GlsMatchHoleDetail, startHole: Int, endHole: Int): MatchHoleSums {
    var wonA = 0
    var halved = 0
    var wonB = 0
    var par = 0
    var length = 0
    var hasLength = false
    for (holeNr in startHole..endHole) {
        // Holes without info add nothing to par or length, but their result is still counted
        // below.
        detail.holes[holeNr.toString()]?.let { hole ->
            par += hole.par
            // hasLength separates "no lengths known" from a real sum, so a summary cell can skip
            // its length line.
            hole.length?.let { length += it; hasLength = true }
        }
        // Results other than "a", "b" and "halved" are counted in no total.
        when (detail.results[holeNr.toString()]) {
            "a" -> wonA++
            "b" -> wonB++
            "halved" -> halved++
        }
    }
    // The positional order matches the named arguments used for TOTAL above: wonA, halved, wonB,
    // par, length, hasLength.
    return MatchHoleSums(wonA, halved, wonB, par, length, hasLength)
}
