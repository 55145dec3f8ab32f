/*
 * Shows an event's live results: an individual ranking, or for matchplay events a two-team
 * scoreboard with matches grouped by tournament. EventDashboardScreen keeps the fetched models
 * plus loading and error state in remembered Compose state. A local load function fetches one of
 * the two models from GlsApiClient, chosen by the event format. It runs from a polling effect
 * keyed on the event id, from an effect keyed on the ScoreUpdateBus counter, and from the refresh
 * buttons. The other functions render rows and turn scores, handicaps, points and colors into
 * text.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsEventDashboard
import de.ixsatro.androidapp.data.model.GlsEventDashboardRow
import de.ixsatro.androidapp.data.model.GlsEventMatchRow
import de.ixsatro.androidapp.data.model.GlsTeamScoreboard
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventDashboardScreen(baseUrl: String, event: GlsEvent, onBack: () -> Unit) {
    // Scope bound to this composition, used by the refresh buttons to launch load outside the
    // effects; its coroutines are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Only one of dashboard and scoreboard is ever filled, depending on isMatchplay; load assigns
    // only on success, so a failed reload keeps the last good data.
    var dashboard by remember { mutableStateOf<GlsEventDashboard?>(null) }
    var scoreboard by remember { mutableStateOf<GlsTeamScoreboard?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Exact, case-sensitive match; any other format value shows the individual ranking.
    val isMatchplay = event.format == "matchplay"

    // Bei Matchplay das Mannschaftsergebnis statt des Einzelrankings laden.
    suspend fun load(): Boolean {
        // A blank URL sends no request and sets no error, so the screen falls through to the
        // content branch with an empty list or the no-scoreboard text.
        if (baseUrl.isBlank()) {
            isLoading = false
            return false
        }
        isLoading = true
        // Clears the previous error before each attempt; the error view only appears while no
        // model has loaded yet.
        errorMessage = null
        return try {
            val client = GlsApiClient(baseUrl)
            if (isMatchplay) {
                scoreboard = client.fetchTeamScoreboard(event.id)
            } else {
                dashboard = client.fetchEventDashboard(event.id)
            }
            isLoading = false
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Fallback text for exceptions that carry no message.
            errorMessage = e.message ?: "Event-Dashboard konnte nicht geladen werden."
            isLoading = false
            false
        }
    }

    // Restarts when the event id changes and is cancelled when the composable leaves composition.
    LaunchedEffect(event.id) {
        LivePoll.run { load() }
    }

    // Live-Update bei eingehendem Score: Dashboard neu laden.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // Each change of the counter restarts this effect; the check skips a reload while the
        // counter is still zero, but any positive value, including one present when the screen
        // opens, triggers a load.
        if (ScoreUpdateBus.updateCount > 0) {
            load()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(event.name) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: spinner and error show only while both models are null, so
            // once data exists, later loads and failures leave the content visible.
            when {
                isLoading && dashboard == null && scoreboard == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                errorMessage != null && dashboard == null && scoreboard == null -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(40.dp))
                        Spacer(Modifier.height(12.dp))
                        // The fallback is needed because the delegated errorMessage cannot be
                        // smart-cast to non-null.
                        Text(errorMessage ?: "", textAlign = TextAlign.Center)
                    }
                }
                // Reached with a null scoreboard when nothing has loaded and no error is set,
                // which TeamScoreboardView shows as its placeholder text.
                isMatchplay -> {
                    TeamScoreboardView(
                        scoreboard = scoreboard,
                        onRefresh = { scope.launch { load() } },
                    )
                }
                else -> {
                    EventRankingList(
                        rows = dashboard?.rows ?: emptyList(),
                        onRefresh = { scope.launch { load() } },
                    )
                }
            }
        }
    }
}

/**
 * Puts the refresh button as the first lazy item, then one row per entry in the order given.
 */
@Composable
private fun EventRankingList(rows: List<GlsEventDashboardRow>, onRefresh: () -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                IconButton(onClick = onRefresh) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Aktualisieren")
                }
            }
        }
        items(rows) { row ->
            EventRankingRow(row)
        }
    }
}

/**
 * Shows name, optional handicap and score on one line, with rounds and per-tournament gross scores
 * below.
 */
@Composable
internal fun EventRankingRow(row: GlsEventDashboardRow) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                row.displayName,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            val handicap = row.handicapSuffix()
            if (handicap.isNotEmpty()) {
                Text(
                    handicap,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.width(8.dp))
            }
            Text(
                row.eventScoreText(),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Spacer(Modifier.height(2.dp))
        // For example 1 gives "1 Runde", while 0 or 2 give "0 Runden" or "2 Runden".
        val rounds = "${row.roundsPlayed} Runde${if (row.roundsPlayed == 1) "" else "n"}"
        // A null or empty list leaves only the rounds; [82, 79] gives "2 Runden · 82/79".
        val gross = row.grossPerTournament?.takeIf { it.isNotEmpty() }?.joinToString("/")
        val subtitle = gross?.let { "$rounds · $it" } ?: rounds
        Text(
            subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Builds for example "(12.3) (V: 14/15)" from handicap index 12.34 and course handicaps [14, 15],
 * or an empty string when neither is present; format uses the default locale, so the decimal
 * separator can be a comma.
 */
private fun GlsEventDashboardRow.handicapSuffix(): String {
    val parts = mutableListOf<String>()
    handicapIndex?.let { parts.add("(%.1f)".format(it)) }
    courseHandicapPerTournament?.takeIf { it.isNotEmpty() }?.let {
        parts.add("(V: ${it.joinToString("/")})")
    }
    return parts.joinToString(" ")
}

/**
 * Returns a dash when gross or par is missing or no round was played.
 */
private fun GlsEventDashboardRow.eventScoreText(): String {
    val gross = grossTotal ?: return "–"
    val par = parTotal ?: return "–"
    if (roundsPlayed <= 0) return "–"
    val vsPar = gross - par
    // Gross 78 and par 72 give "78 (+6)", 70 and 72 give "70 (-2)" since a negative value already
    // carries its sign, and equal values give "78 (E)".
    val suffix = when {
        vsPar == 0 -> "E"
        vsPar > 0 -> "+$vsPar"
        else -> "$vsPar"
    }
    return "$gross ($suffix)"
}

@Composable
private fun TeamScoreboardView(scoreboard: GlsTeamScoreboard?, onRefresh: () -> Unit) {
    rememberCoroutineScope()
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.End,
            ) {
                IconButton(onClick = onRefresh) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Aktualisieren")
                }
            }
        }
        // Only the first two teams are shown; a null scoreboard or fewer than two teams gives the
        // placeholder text instead.
        if (scoreboard != null && scoreboard.teams.size >= 2) {
            val teamA = scoreboard.teams[0]
            val teamB = scoreboard.teams[1]
            // A team with no entry in the points map counts as 0.
            val pointsA = scoreboard.points[teamA.id] ?: 0.0
            val pointsB = scoreboard.points[teamB.id] ?: 0.0
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    TeamScoreBlock(teamA.name, pointsA, teamA.color, Modifier.weight(1f))
                    TeamScoreBlock(teamB.name, pointsB, teamB.color, Modifier.weight(1f))
                }
            }
            // Each group becomes one header item followed by one item per match.
            for (group in groupMatchesByTournament(scoreboard.matches)) {
                item {
                    Text(
                        group.tournamentName,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                items(group.matches) { match ->
                    EventMatchRow(match, Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
                }
            }
        } else {
            item {
                Text(
                    "Keine Mannschaftswertung verfügbar.",
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
    }
}

/**
 * Colored tile with white text; falls back to the theme's primary color when colorHex is null or
 * cannot be parsed.
 */
@Composable
internal fun TeamScoreBlock(name: String, points: Double, colorHex: String?, modifier: Modifier = Modifier) {
    val background = parseHexColor(colorHex) ?: MaterialTheme.colorScheme.primary
    Column(
        modifier = modifier
            .background(background, RoundedCornerShape(10.dp))
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            name,
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            pointsText(points),
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium,
        )
    }
}

/**
 * Whole values drop the decimals, so 3.0 shows as "3", while 2.5 shows with one decimal as "2.5"
 * or "2,5", depending on the default locale.
 */
private fun pointsText(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else "%.1f".format(value)

// Gruppiert die Matches nach Turnier, in der Reihenfolge des ersten Auftretens.
private fun groupMatchesByTournament(matches: List<GlsEventMatchRow>): List<MatchGroup> {
    // The order list follows first appearance, as the LinkedHashMap's insertion order does.
    val order = mutableListOf<Int>()
    val byTournament = LinkedHashMap<Int, Pair<String, MutableList<GlsEventMatchRow>>>()
    for (match in matches) {
        // The getOrPut lambda runs only for the first match of a tournament, so each group's name
        // comes from that match; tournament ids 5, 7, 5 give group 5 with two matches, then group
        // 7 with one.
        val entry = byTournament.getOrPut(match.tournamentId) {
            order.add(match.tournamentId)
            match.tournamentName to mutableListOf()
        }
        entry.second.add(match)
    }
    return order.map { id ->
        val (name, list) = byTournament.getValue(id)
        MatchGroup(id, name, list)
    }
}

/**
 * Player A left-aligned and player B right-aligned around "vs", with the status text in the
 * primary color below.
 */
@Composable
internal fun EventMatchRow(match: GlsEventMatchRow, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                RoundedCornerShape(8.dp),
            )
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                match.playerAName,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                "vs",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                match.playerBName,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Text(
            match.statusText,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

// Erwartet "#RRGGBB" oder "RRGGBB"; sonst null.
private fun parseHexColor(hex: String?): Color? {
    // Trims whitespace and removes one leading '#'; a null input returns null at once.
    val cleaned = hex?.trim()?.removePrefix("#") ?: return null
    // Rejects short or long forms such as "#FFF" or eight-digit values with alpha.
    if (cleaned.length != 6) return null
    return try {
        // Non-hex characters throw NumberFormatException, which is caught below; "#1E90FF" gives
        // red 30, green 144 and blue 255 through the shifts and masks, with full opacity.
        val value = cleaned.toLong(16)
        Color(
            red = (value shr 16 and 0xFF).toInt(),
            green = (value shr 8 and 0xFF).toInt(),
            blue = (value and 0xFF).toInt(),
        )
    } catch (e: NumberFormatException) {
        null
    }
}
