/*
 * Renders the club's tournament tab in Compose. The screen composable keeps the lists, the loading
 * flag, the error text and the leave-club dialog flag in remembered state, and the private
 * loadTournaments fills them through setter lambdas. A load starts from one of three places: an
 * effect keyed on baseUrl that hands the load to LivePoll.run, an effect keyed on
 * ScoreUpdateBus.updateCount, or the header's refresh button through the screen's coroutine scope.
 * That state then picks one of three bodies: a spinner, EmptyState, or the LazyColumn built by
 * TournamentsAndEvents. Every leave-club button here only raises the confirmation dialog, and the
 * caller's onLeaveClubTapped runs only after the user confirms.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.R
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import de.ixsatro.androidapp.ui.LegalFooter
import de.ixsatro.androidapp.util.NetworkMonitor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Turniere-Tab: lists the club's current tournaments and events.
 * Loads via [LivePoll] and reloads whenever [ScoreUpdateBus] reports an update.
 *
 * In spectator mode the empty state only offers leaving the club instead of
 * the scan, code and referee login buttons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TournamentsListScreen(
    baseUrl: String,
    onScanTapped: () -> Unit,
    onLinkTapped: () -> Unit,
    onRefereeLoginTapped: () -> Unit,
    onLeaveClubTapped: () -> Unit,
    onOpenTournament: (GlsTournamentSummary) -> Unit,
    onOpenEvent: (GlsEvent) -> Unit,
    isSpectatorMode: Boolean = false,
) {
    // The scope is tied to this composition, so a refresh launched from it is cancelled when the
    // screen leaves. loadTournaments rethrows that cancellation instead of showing it as an error.
    val scope = rememberCoroutineScope()
    // All five values live only in this composition. loadTournaments writes them through the
    // lambdas below, and each branch of the when reads them.
    var tournaments by remember { mutableStateOf<List<GlsTournamentSummary>>(emptyList()) }
    var events by remember { mutableStateOf<List<GlsEvent>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Either leave-club button sets this through the lambdas passed down. Both dialog buttons and
    // a dismissal clear it.
    var showLeaveClubConfirm by remember { mutableStateOf(false) }

    // Load on appear, keep polling, and reload on push updates.
    LaunchedEffect(baseUrl) {
        // Because the effect is keyed on baseUrl, a new address cancels this block and starts it
        // again with the new value. The load runs inside LivePoll.run, so LivePoll decides how
        // often it repeats.
        LivePoll.run {
            loadTournaments(baseUrl, { isLoading = it }, { errorMessage = it }, { tournaments = it }, { events = it })
        }
    }
    // Keyed on the update count: whenever a recomposition sees a different count, the old effect
    // is cancelled and this block runs again.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // Skips the load while the count is still 0, as on first composition, when the baseUrl
        // effect is already loading. After that, each new count (1, 2, ...) triggers one load.
        if (ScoreUpdateBus.updateCount > 0) {
            loadTournaments(baseUrl, { isLoading = it }, { errorMessage = it }, { tournaments = it }, { events = it })
        }
    }

    // The dialog is composed only while the flag is true. Confirming closes it first and then
    // hands control to the caller's onLeaveClubTapped.
    if (showLeaveClubConfirm) {
        AlertDialog(
            onDismissRequest = { showLeaveClubConfirm = false },
            title = { Text(stringResource(R.string.tournaments_leave_club_confirm_title)) },
            text = { Text(stringResource(R.string.tournaments_leave_club_confirm_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showLeaveClubConfirm = false
                    onLeaveClubTapped()
                }) { Text(stringResource(R.string.tournaments_leave_club_confirm_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveClubConfirm = false }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TournamentsTopBarTitle(isSpectatorMode) },
                actions = {
                    TournamentsTopBarActions(
                        isSpectatorMode = isSpectatorMode,
                        onLinkTapped = onLinkTapped,
                    )
                },
            )
        },
    ) { paddingValues ->
        Box(Modifier.fillMaxSize().padding(paddingValues)) {
            // The order of cases matters. The spinner shows only while nothing is loaded yet, so a
            // reload with data on screen keeps the list visible.
            when {
                isLoading && tournaments.isEmpty() && events.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // Reached when both lists are empty and no load is running, for example after a
                // failed first load or with a blank baseUrl. EmptyState then shows any error.
                tournaments.isEmpty() && events.isEmpty() -> {
                    EmptyState(
                        baseUrl = baseUrl,
                        errorMessage = errorMessage,
                        isSpectatorMode = isSpectatorMode,
                        onScanTapped = onScanTapped,
                        onLinkTapped = onLinkTapped,
                        onRefereeLoginTapped = onRefereeLoginTapped,
                        onLeaveClubTapped = { showLeaveClubConfirm = true },
                    )
                }
                else -> {
                    // At least one of the two lists has entries here.
                    TournamentsAndEvents(
                        baseUrl = baseUrl,
                        tournaments = tournaments,
                        events = events,
                        errorMessage = errorMessage,
                        isSpectatorMode = isSpectatorMode,
                        onScanTapped = onScanTapped,
                        onLinkTapped = onLinkTapped,
                        onRefereeLoginTapped = onRefereeLoginTapped,
                        onLeaveClubTapped = { showLeaveClubConfirm = true },
                        onOpenTournament = onOpenTournament,
                        onOpenEvent = onOpenEvent,
                        onRefresh = {
                            scope.launch {
                                // Uses the same setters as the effects, so a manual refresh
                                // updates the same state. It runs in the screen scope, apart from
                                // either effect.
                                loadTournaments(baseUrl, { isLoading = it }, { errorMessage = it }, { tournaments = it }, { events = it })
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Returns true only when both fetches succeed. It returns false for a blank baseUrl or for any
 * exception other than cancellation.
 */
private suspend fun loadTournaments(
    baseUrl: String,
    setLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setTournaments: (List<GlsTournamentSummary>) -> Unit,
    setEvents: (List<GlsEvent>) -> Unit,
): Boolean {
    // A blank address makes no request and sets no error. It only clears the loading flag and
    // leaves the lists as they are, so the screen falls through to EmptyState if nothing was
    // loaded before.
    if (baseUrl.isBlank()) {
        setLoading(false)
        return false
    }
    setLoading(true)
    // Clears the previous error before the new attempt, so the banner from the last failure
    // disappears while this load runs.
    setError(null)
    return try {
        // A fresh client is built on each call from the current baseUrl.
        val client = GlsApiClient(baseUrl)
        // Tournaments are stored before events are fetched. If fetchEvents then throws, the new
        // tournaments stay, events keep their last value, and the error is set.
        setTournaments(client.fetchTournaments())
        setEvents(client.fetchEvents())
        setLoading(false)
        true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Uses the exception's message when it has one, otherwise the fixed German fallback text.
        setError(e.message ?: "Turniere konnten nicht geladen werden.")
        setLoading(false)
        false
    }
}

/** The same load for callers that hold the screen's state as [MutableState]s (LoadTournamentsAction). */
internal suspend fun loadTournaments(
    baseUrl: String,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    tournaments: MutableState<List<GlsTournamentSummary>>,
    events: MutableState<List<GlsEvent>>,
): Boolean = loadTournaments(baseUrl, { isLoading.value = it }, { errorMessage.value = it }, { tournaments.value = it }, { events.value = it })

/**
 * Builds the filled list from top to bottom: the header, the optional offline and error banners,
 * the events section, the tournaments section and the legal footer. Row taps pass the tapped item
 * to the caller's callbacks.
 */
@Composable
private fun TournamentsAndEvents(
    baseUrl: String,
    tournaments: List<GlsTournamentSummary>,
    events: List<GlsEvent>,
    errorMessage: String?,
    isSpectatorMode: Boolean,
    onScanTapped: () -> Unit,
    onLinkTapped: () -> Unit,
    onRefereeLoginTapped: () -> Unit,
    onLeaveClubTapped: () -> Unit,
    onOpenTournament: (GlsTournamentSummary) -> Unit,
    onOpenEvent: (GlsEvent) -> Unit,
    onRefresh: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
    ) {
        item {
            TournamentsHeader(
                isSpectatorMode = isSpectatorMode,
                onScanTapped = onScanTapped,
                onLinkTapped = onLinkTapped,
                onRefreshTapped = onRefresh,
                onLeaveClubTapped = onLeaveClubTapped,
                onRefereeLoginTapped = onRefereeLoginTapped,
            )
        }
        // NetworkMonitor.isConnected is read while the list is built. The banner appears alongside
        // the data, which may come from an earlier load.
        if (!NetworkMonitor.isConnected) {
            item { OfflineBanner() }
        }
        // The error appears above data that is still on screen from an earlier successful load.
        if (errorMessage != null) {
            item { ErrorBanner(errorMessage) }
        }

        // The Events section, header included, is left out when there are no events.
        if (events.isNotEmpty()) {
            item { SectionHeader("Events") }
            items(events) { event ->
                EventRow(event) { onOpenEvent(event) }
            }
        }

        // The Turniere header is always emitted. With events but no tournaments, it stands with no
        // rows under it.
        item { SectionHeader("Turniere") }
        items(tournaments) { tournament ->
            TournamentRow(tournament) { onOpenTournament(tournament) }
        }

        item { TournamentsFooter(baseUrl) }
    }
}

/**
 * Shows the tournament name as the headline, the course with an optional date below it, and a lock
 * marker. Tapping the row calls onClick.
 */
@Composable
private fun TournamentRow(tournament: GlsTournamentSummary, onClick: () -> Unit) {
    ListItem(
        headlineContent = {
            Text(tournament.name, style = MaterialTheme.typography.titleMedium)
        },
        supportingContent = {
            Column {
                // Appends " · " and the date only for a non-null, non-empty date. For example,
                // courseName "Nord" with date "Sa" reads "Nord · Sa"; with a null or empty date it
                // reads just "Nord".
                Text(
                    text = tournament.courseName +
                        (tournament.tournamentDate?.takeIf { it.isNotEmpty() }?.let { " · $it" } ?: ""),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Locked tournaments get a lock icon and the "Gesperrt" label in the same fixed
                // colour. The row stays clickable either way.
                if (tournament.locked) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color(0xFFFFA000),
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            text = "Gesperrt",
                            color = Color(0xFFFFA000),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * Centred placeholder shown when both lists are empty. It shows the error text from the last
 * failed load and the legal footer at the bottom, and its buttons depend on isSpectatorMode.
 */
@Composable
private fun EmptyState(
    baseUrl: String,
    errorMessage: String?,
    isSpectatorMode: Boolean,
    onScanTapped: () -> Unit,
    onLinkTapped: () -> Unit,
    onRefereeLoginTapped: () -> Unit,
    onLeaveClubTapped: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.EmojiEvents,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = "Keine aktiven Turniere",
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Sobald der Verein ein Turnier startet, erscheint es hier automatisch.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Shown in red under the placeholder text, so a failed load is visible even though there
        // is no list.
        if (errorMessage != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = errorMessage,
                color = Color.Red,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(24.dp))
        if (isSpectatorMode) {
            // Spectators can only leave the club from here.
            OutlinedButton(onClick = onLeaveClubTapped, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.tournaments_leave_club_button))
            }
        } else {
            // The scan button takes the remaining width by weight, and the leave-club button keeps
            // its natural width beside it.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = onScanTapped, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.tournaments_scan_qr))
                }
                Spacer(Modifier.width(8.dp))
                OutlinedButton(onClick = onLeaveClubTapped) {
                    Text(stringResource(R.string.tournaments_leave_club_button))
                }
            }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onLinkTapped, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.tournaments_enter_code))
            }
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onRefereeLoginTapped, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.nav_login_tab))
            }
        }
        Spacer(Modifier.height(24.dp))
        // The same LegalFooter that the filled list shows at its end through TournamentsFooter.
        LegalFooter(baseUrl)
    }
}

/**
 * Shows the fixed title, with the "Zuschauermodus" subtitle under it only in spectator mode.
 */
@Composable
private fun TournamentsTopBarTitle(isSpectatorMode: Boolean) {
    Column {
        Text("Turniere")
        if (isSpectatorMode) {
            Text(
                text = "Zuschauermodus",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun TournamentsTopBarActions(isSpectatorMode: Boolean, onLinkTapped: () -> Unit) {
    // Spectators get no login entry points, as in the empty state.
    if (!isSpectatorMode) {
        // Uses the shared link label content, the same one the header's outlined button uses.
        TextButton(onClick = onLinkTapped, content = tournamentsListLinkLoginLabel)
    }
}

/**
 * Header item at the top of the filled list. Scan and link buttons appear only for non-spectators;
 * the leave-club and refresh buttons appear in both modes.
 */
@Composable
private fun TournamentsHeader(
    isSpectatorMode: Boolean,
    onScanTapped: () -> Unit,
    onLinkTapped: () -> Unit,
    onRefreshTapped: () -> Unit,
    onLeaveClubTapped: () -> Unit,
    onRefereeLoginTapped: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        if (!isSpectatorMode) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = onScanTapped, modifier = Modifier.weight(1f), content = tournamentsListScanQrLabel)
                Spacer(Modifier.width(8.dp))
                OutlinedButton(onClick = onLinkTapped, content = tournamentsListLinkLoginLabel)
            }
        }
        // Leave-club shows in both modes. The weighted spacer pushes the referee login
        // (non-spectators only) and the refresh button to the end of the row.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // onLeaveClubTapped only opens the screen's confirmation dialog.
            TextButton(onClick = onLeaveClubTapped) {
                tournamentsListLeaveClubIcon()
                Spacer(Modifier.width(4.dp))
                tournamentsListLeaveClubLabel()
            }
            Spacer(Modifier.weight(1f))
            if (!isSpectatorMode) {
                TextButton(onClick = onRefereeLoginTapped) {
                    Text(stringResource(R.string.nav_login_tab))
                }
            }
            // Calls onRefresh, which starts a load in the screen's scope.
            IconButton(onClick = onRefreshTapped) {
                Icon(Icons.Filled.Refresh, contentDescription = "Aktualisieren")
            }
        }
    }
}

/**
 * Grey row with a no-wifi icon and text. TournamentsAndEvents shows it only while NetworkMonitor
 * reports no connection.
 */
@Composable
private fun OfflineBanner() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.WifiOff,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Keine Internetverbindung",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Full-width red error text with the same horizontal padding the other list items use.
 */
@Composable
private fun ErrorBanner(message: String) {
    Text(
        text = message,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        color = Color.Red,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Label in the primary colour that heads the Events and Turniere sections.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Shows only the event name, with the same trophy icon as the empty state. Tapping the row hands
 * the event to onClick.
 */
@Composable
private fun EventRow(event: GlsEvent, onClick: () -> Unit) {
    ListItem(
        headlineContent = {
            Text(event.name, style = MaterialTheme.typography.titleMedium)
        },
        leadingContent = {
            Icon(
                imageVector = Icons.Filled.EmojiEvents,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * Wraps LegalFooter so it can be the last item of the LazyColumn.
 */
@Composable
private fun TournamentsFooter(baseUrl: String) {
    LegalFooter(baseUrl)
}
