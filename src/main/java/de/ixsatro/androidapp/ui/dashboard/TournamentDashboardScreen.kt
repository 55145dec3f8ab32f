/*
 * Shows one tournament's results and keeps them current. The screen owns state holders for the
 * loading flag, the error text, the three kinds of dashboard data and the lock flag. The effects
 * and the launcher objects all call loadTournamentDashboard with those same holders. That function
 * writes only the holder that fits the format. The screen's `when` reads the same format flags to
 * pick the list, and shows a spinner or a full error view only while nothing has loaded yet. The
 * row views and strokesText turn rows into text, and toggleTournamentLock changes the lock through
 * the API, reporting failures in the same error holder.
 */
package de.ixsatro.androidapp.ui.dashboard

import android.content.Context
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GLS_TEAM_SCORE_FORMATS
import de.ixsatro.androidapp.data.model.GlsLeaderboard
import de.ixsatro.androidapp.data.model.GlsLeaderboardRow
import de.ixsatro.androidapp.data.model.GlsMatchDashboard
import de.ixsatro.androidapp.data.model.GlsMatchRow
import de.ixsatro.androidapp.data.model.GlsScrambleDashboard
import de.ixsatro.androidapp.data.model.GlsScrambleRow
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlinx.coroutines.CancellationException

/**
 * Dashboard of one tournament: the leaderboard (stroke play, stableford), the matches (matchplay)
 * or the teams (scramble and other team formats). Organisers also get the lock toggle and a
 * scoring icon per row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TournamentDashboardScreen(
    baseUrl: String,
    tournament: GlsTournamentSummary,
    onPlayerClick: (playerId: Int, format: String) -> Unit,
    onMatchGroupClick: (groupId: Int, sideAName: String, sideBName: String) -> Unit,
    onScrambleGroupClick: (groupId: Int) -> Unit,
    onOpenScoring: (groupId: Int) -> Unit,
    onBack: () -> Unit,
) {
    // Handed to the top bar actions; toggleTournamentLock needs a Context to read the bearer
    // token.
    val context = LocalContext.current
    // Loads launched into this scope are cancelled when the screen leaves the composition, not
    // when an effect restarts.
    val scope = rememberCoroutineScope()
    // These holders are remembered without keys, so they survive recomposition. Only
    // loadTournamentDashboard and toggleTournamentLock write them.
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Of the three dashboard holders, a load writes only the one matching the format; the other
    // two stay as they were.
    val matchDashboard = remember { mutableStateOf<GlsMatchDashboard?>(null) }
    val scrambleDashboard = remember { mutableStateOf<GlsScrambleDashboard?>(null) }
    val leaderboard = remember { mutableStateOf<GlsLeaderboard?>(null) }
    val isTogglingLock = remember { mutableStateOf(false) }
    // Seeded once from the summary; later changes to tournament.locked are not picked up. After
    // that, only a successful toggle changes it.
    val isLocked = remember { mutableStateOf(tournament.locked) }
    // Gates both the lock action in the top bar and the scoring icon on every row.
    val canManageLock = AuthSession.canManageTournaments
    // Matchplay is tested first everywhere, so it wins even if "matchplay" were also listed as a
    // team format. Example: a team format goes to the team list, and any other format, such as
    // "stableford", goes to the leaderboard.
    val isMatchplay = tournament.format == "matchplay"
    val isScramble = tournament.format in GLS_TEAM_SCORE_FORMATS

    // Keyed on the tournament id. A different id cancels the running block and starts again, with
    // the flags of the current composition.
    LaunchedEffect(tournament.id) {
        LivePoll.run {
            loadTournamentDashboard(
                baseUrl, isMatchplay, tournament, isScramble,
                isLoading, errorMessage, matchDashboard, scrambleDashboard, leaderboard,
            )
        }
    }
    // A count of 0 means no push has arrived yet; the poll above does the first load.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // Each change of the count runs this effect again.
        if (ScoreUpdateBus.updateCount > 0) {
            // The launcher starts the load in the screen's scope and returns at once, so a further
            // count change cancels only this effect, not the reload it started.
            TournamentDashboardPushReloadLauncher(
                scope, baseUrl, isMatchplay, tournament, isScramble,
                isLoading, errorMessage, matchDashboard, scrambleDashboard, leaderboard,
            )()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tournament.name, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
                actions = {
                    with(
                        TournamentDashboardTopBarActions(
                            canManageLock, scope, context, baseUrl, tournament,
                            isTogglingLock, isLocked, errorMessage,
                        )
                    ) { invoke() }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // True once any holder has data, in practice once the current format's data has
            // loaded. It decides between the full-screen states and the list.
            val hasData = matchDashboard.value != null || scrambleDashboard.value != null || leaderboard.value != null
            // A new launcher is built on each recomposition; every list uses it as the click
            // target of its refresh entry.
            val refresh = TournamentDashboardRefreshLauncher(
                scope, baseUrl, isMatchplay, tournament, isScramble,
                isLoading, errorMessage, matchDashboard, scrambleDashboard, leaderboard,
            )
            // Branch order matters. Example: a reload fails after rows were shown; hasData is
            // true, so the list stays and DashboardErrorLine appears above the rows instead of the
            // full error view.
            when {
                // Later reloads keep the rows on screen instead of the spinner.
                isLoading.value && !hasData -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // Reached only when nothing has loaded and a load failed or toggling the lock
                // failed.
                errorMessage.value != null && !hasData -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(40.dp))
                        Spacer(Modifier.height(12.dp))
                        Text(errorMessage.value ?: "", textAlign = TextAlign.Center)
                        Spacer(Modifier.height(12.dp))
                        // Each tap starts another independent load with the same holders.
                        TextButton(
                            onClick = TournamentDashboardRetryLauncher(
                                scope, baseUrl, isMatchplay, tournament, isScramble,
                                isLoading, errorMessage, matchDashboard, scrambleDashboard, leaderboard,
                            ),
                            content = tournamentDashboardRetryLabel,
                        )
                    }
                }
                isMatchplay -> {
                    // With no data yet the list still shows its refresh entry and, if set, the
                    // error line.
                    val rows = matchDashboard.value?.matches ?: emptyList()
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item { MatchRefreshItem(refresh)(this) }
                        // Placed between the refresh entry and the rows, so a failed reload is
                        // visible while the old rows remain.
                        errorMessage.value?.let { message -> item { DashboardErrorLine(message) } }
                        items(
                            count = rows.size,
                            contentType = MatchContentTypeFunction(MatchNoContentType, rows),
                        ) { index -> MatchItemContent(rows, onMatchGroupClick, canManageLock, onOpenScoring)(this, index) }
                    }
                }
                isScramble -> {
                    val dashboard = scrambleDashboard.value
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item {
                            TextButton(onClick = refresh, modifier = Modifier.fillMaxWidth(), content = scrambleRefreshLabel)
                        }
                        errorMessage.value?.let { message -> item { DashboardErrorLine(message) } }
                        // Each row opens its team through its groupId, and organisers also get the
                        // scoring entry for that group.
                        items(dashboard?.rows ?: emptyList()) { row ->
                            ScrambleRowView(
                                row = row,
                                scoringType = dashboard?.scoringType,
                                onOpenTeamDetail = { onScrambleGroupClick(row.groupId) },
                                canManageTournaments = canManageLock,
                                onOpenAdminScoring = { onOpenScoring(row.groupId) },
                            )
                            // A divider follows every row, the last one included.
                            HorizontalDivider()
                        }
                    }
                }
                else -> {
                    val board = leaderboard.value
                    val rows = board?.rows ?: emptyList()
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item { LeaderboardRefreshItem(refresh)(this) }
                        errorMessage.value?.let { message -> item { DashboardErrorLine(message) } }
                        // The board's own format takes precedence over the tournament's when
                        // rendering the rows.
                        items(
                            count = rows.size,
                            contentType = LeaderboardContentTypeFunction(LeaderboardNoContentType, rows),
                        ) { index ->
                            LeaderboardItemContent(
                                rows, board?.format ?: tournament.format, onPlayerClick, canManageLock, onOpenScoring,
                            )(this, index)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Loads the part of the dashboard the format needs: the matches for matchplay, the teams for team
 * formats, otherwise the leaderboard. Returns true when the load succeeded.
 */
internal suspend fun loadTournamentDashboard(
    baseUrl: String,
    isMatchplay: Boolean,
    tournament: GlsTournamentSummary,
    isScramble: Boolean,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    matchDashboard: MutableState<GlsMatchDashboard?>,
    scrambleDashboard: MutableState<GlsScrambleDashboard?>,
    leaderboard: MutableState<GlsLeaderboard?>,
): Boolean {
    // A blank base URL sends no request, sets no error and keeps the existing data; the caller
    // only gets false.
    if (baseUrl.isBlank()) {
        isLoading.value = false
        return false
    }
    // The old error is cleared before the request, so an error line disappears while a reload
    // runs, but the rows stay on screen.
    isLoading.value = true
    errorMessage.value = null
    return try {
        // A new client is built for each load.
        val client = GlsApiClient(baseUrl)
        when {
            // Only the holder for the format is replaced; on failure it keeps its previous value.
            isMatchplay -> matchDashboard.value = client.fetchMatchDashboard(tournament.id)
            isScramble -> scrambleDashboard.value = client.fetchScrambleDashboard(tournament.id)
            else -> leaderboard.value = client.fetchLeaderboard(tournament.id)
        }
        isLoading.value = false
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Falls back to a fixed message when the exception has none.
        errorMessage.value = e.message ?: "Turnier konnte nicht geladen werden."
        isLoading.value = false
        false
    }
}

/**
 * Asks the server for the opposite lock state. The local flag flips only after the call succeeds.
 */
internal suspend fun toggleTournamentLock(
    context: Context,
    baseUrl: String,
    tournament: GlsTournamentSummary,
    isTogglingLock: MutableState<Boolean>,
    isLocked: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    // Without a token the function returns before touching any state, so nothing visible happens.
    val token = AuthSession.bearerToken(context) ?: return
    // Set while the request runs and reset after both outcomes.
    isTogglingLock.value = true
    try {
        // Sends the opposite of the current local flag, for example true when isLocked is false; a
        // missing team id is sent as 0.
        GlsApiClient(baseUrl).captainToggleTournamentLocked(
            token, AuthSession.teamId ?: 0, tournament.id, !isLocked.value,
        )
        // Flipped only after the call returns without throwing, so a failure leaves the shown
        // state unchanged.
        isLocked.value = !isLocked.value
    } catch (e: Exception) {
        // Uses the dashboard's error holder. With data on screen it shows as the error line, and
        // the next load clears it.
        errorMessage.value = e.message ?: "Unbekannter Fehler."
    }
    isTogglingLock.value = false
}

/**
 * One line of small red text across the full width, used above the list rows.
 */
@Composable
private fun DashboardErrorLine(message: String) {
    Text(
        text = message,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        color = Color.Red,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** Gross with its difference to par, e.g. "78 (+6)", "72 (E)"; a dash before the first hole. */
private fun strokesText(gross: Int?, par: Int?, thru: Int): String {
    // A missing gross or par, or no holes played, gives a dash.
    if (gross == null || par == null || thru <= 0) return "–"
    // Examples: 78 against par 72 gives "78 (+6)", 70 gives "70 (-2)" because the negative number
    // carries its own sign, and 72 gives "72 (E)".
    val vsPar = gross - par
    val suffix = when {
        vsPar == 0 -> "E"
        vsPar > 0 -> "+$vsPar"
        else -> "$vsPar"
    }
    return "$gross ($suffix)"
}

/**
 * One leaderboard entry: position, name, group and holes played, then the score. Tapping the row
 * opens the player. Organisers also get a scoring button.
 */
@Composable
internal fun LeaderboardRowView(
    row: GlsLeaderboardRow,
    format: String,
    onOpenPlayerDetail: () -> Unit,
    canManageTournaments: Boolean,
    onOpenAdminScoring: () -> Unit,
) {
    ListItem(
        leadingContent = {
            Text(
                text = row.position?.toString() ?: "–",
                modifier = Modifier.width(28.dp),
                style = MaterialTheme.typography.titleMedium,
            )
        },
        headlineContent = { Text(row.displayName) },
        supportingContent = {
            Text(
                text = listOfNotNull(row.groupName, "Thru ${row.thru}").joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Stableford rows show points and every other format shows strokes against par.
                Text(
                    text = if (format == "stableford") {
                        // Points appear only after the first hole, for example "18 P"; missing
                        // points or thru 0 give "–".
                        row.stablefordPoints?.takeIf { row.thru > 0 }?.let { "$it P" } ?: "–"
                    } else {
                        strokesText(row.grossTotal, row.parTotal, row.thru)
                    },
                    style = MaterialTheme.typography.titleMedium,
                )
                // The scoring button appears only for users who may manage tournaments.
                if (canManageTournaments) {
                    IconButton(onClick = onOpenAdminScoring, content = leaderboardScoringIcon)
                }
            }
        },
        modifier = Modifier.clickable(onClick = onOpenPlayerDetail),
    )
}

/**
 * One match: teams as overline, both player names, the status text and a meta line with group and
 * tee time.
 */
@Composable
internal fun MatchRowView(
    row: GlsMatchRow,
    onOpenMatchDetail: () -> Unit,
    canManageTournaments: Boolean,
    onOpenAdminScoring: () -> Unit,
) {
    // Null team names are dropped, so the overline needs both; with only one team known it is left
    // out.
    val teams = listOfNotNull(row.playerATeam, row.playerBTeam)
    ListItem(
        overlineContent = if (teams.size == 2) {
            { Text(teams.joinToString("  –  ")) }
        } else {
            null
        },
        headlineContent = { Text("${row.playerAName}  –  ${row.playerBName}") },
        supportingContent = {
            Column {
                Text(
                    text = row.statusText,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
                // An empty tee time counts as missing. With group and tee time the line reads
                // "<group> · Startzeit <time>"; with neither, no line is drawn.
                val meta = listOfNotNull(row.groupName, row.teeTime?.takeIf { it.isNotEmpty() }?.let { "Startzeit $it" })
                if (meta.isNotEmpty()) {
                    Text(
                        text = meta.joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        },
        trailingContent = if (canManageTournaments) {
            { IconButton(onClick = onOpenAdminScoring, content = matchScoringIcon) }
        } else {
            // Non-organisers get no trailing slot at all.
            null
        },
        modifier = Modifier.clickable(onClick = onOpenMatchDetail),
    )
}

/**
 * One team row: position, team name, members and holes played, then the team score.
 */
@Composable
internal fun ScrambleRowView(
    row: GlsScrambleRow,
    scoringType: String?,
    onOpenTeamDetail: () -> Unit,
    canManageTournaments: Boolean,
    onOpenAdminScoring: () -> Unit,
) {
    // The position shows only after the first hole is scored, whatever its value.
    ListItem(
        leadingContent = {
            Text(
                text = if (row.thru > 0) row.position.toString() else "–",
                modifier = Modifier.width(28.dp),
                style = MaterialTheme.typography.titleMedium,
            )
        },
        headlineContent = { Text(row.groupName) },
        supportingContent = {
            Text(
                text = "${row.memberNames} · Thru ${row.thru}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = when {
                        // Before the first hole the score is a dash. "stableford" shows points.
                        // Any other scoring type, null included, shows the net score, for example
                        // netTotal 65, parTotal 72 and thru 18 give "N 65 (-7)".
                        row.thru <= 0 -> "–"
                        scoringType == "stableford" -> "${row.stablefordPoints} P"
                        // Teams are ranked by their net score.
                        else -> "N " + strokesText(row.netTotal, row.parTotal, row.thru)
                    },
                    style = MaterialTheme.typography.titleMedium,
                )
                // The scoring button appears only for users who may manage tournaments.
                if (canManageTournaments) {
                    IconButton(onClick = onOpenAdminScoring, content = scrambleScoringIcon)
                }
            }
        },
        modifier = Modifier.clickable(onClick = onOpenTeamDetail),
    )
}
