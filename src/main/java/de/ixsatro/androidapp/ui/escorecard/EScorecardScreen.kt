/*
 * Shows a tournament's scorecard hub, starting from a scorecard passed in and replacing it with
 * fresh copies fetched over the network on a repeating poll and whenever a push counter changes.
 * The shared state is the current scorecard, an error message and a first-load flag. refresh
 * writes all three, and the layout reads them on recomposition. From the card's members the screen
 * picks the player's own entry and the entries this player marks. Each is shown as a clickable row
 * whose status line and tick come from the member's submission and signature flags.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsGroupMember
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlinx.coroutines.CancellationException

// MARK: - EScorecardScreen

/**
 * E-Scorecards hub: the player's own card plus every card they're marking for another player
 * in the group.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EScorecardScreen(
    tournamentId: Int,
    playerId: Int,
    initialScorecard: GlsScorecard,
    onOpenEntry: (Int) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    var scorecard by remember { mutableStateOf(initialScorecard) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The spinner shows until the first refresh finishes, even though initialScorecard is already
    // there. Every finished refresh sets this flag, including a failed one, so an error replaces the
    // spinner rather than leaving it up forever.
    var hasLoadedFresh by remember { mutableStateOf(false) }

    // Returns true only when a fetch succeeded. With no token it records a session error and
    // returns false without touching the network.
    suspend fun refresh(): Boolean {
        val token = AuthSession.bearerToken(context)
        if (token == null) {
            errorMessage = "Keine gültige Sitzung - bitte neu anmelden."
            hasLoadedFresh = true
            return false
        }
        try {
            // A new client is built on each refresh from the current base URL. On success the
            // whole scorecard is replaced and any earlier error is cleared.
            scorecard = GlsApiClient(AuthSession.baseUrlString).fetchScorecard(token, tournamentId)
            errorMessage = null
            hasLoadedFresh = true
            return true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A null message falls back to generic text. The previous scorecard stays in state, so
            // its rows remain listed under the error.
            errorMessage = error.message ?: "Unbekannter Fehler."
            hasLoadedFresh = true
            return false
        }
    }

    // Keyed on tournamentId, so the poll is cancelled and restarted if the id changes, and it
    // stops when the screen leaves composition.
    LaunchedEffect(tournamentId) {
        LivePoll.run(LivePoll.DEFAULT_INTERVAL_MS) {
            refresh()
        }
    }

    // Push-driven refresh on top of the existing poll.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // The effect restarts on every change of updateCount. The zero check skips a refresh while
        // no update has been counted.
        if (ScoreUpdateBus.updateCount > 0) refresh()
    }

    // members is nullable. When it is null, myCard is null and markingForOthers is empty, so only
    // an error line can appear. Example: members A(id 5, marker 7) and B(id 7, marker 5) with
    // playerId 5 give myCard A and markingForOthers [B].
    val myCard = scorecard.members?.firstOrNull { it.id == playerId }
    val markingForOthers = scorecard.members.orEmpty().filter {
        // The id check keeps the player's own card out of the marker list, even if they are
        // recorded as their own marker.
        it.id != playerId && it.markerPlayerId == playerId
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("E-Scorecards") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Abmelden") }
                },
            )
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            when {
                !hasLoadedFresh -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The error sits above the cards rather than replacing them, so a failed
                    // refresh still leaves the last fetched cards usable.
                    errorMessage?.let { message ->
                        item {
                            Text(
                                text = message,
                                color = Color.Red,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(16.dp),
                            )
                        }
                    }

                    if (myCard != null) {
                        item {
                            Text(
                                text = "Meine Karte",
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp),
                            )
                        }
                        item {
                            // The own card opens the entry screen with playerId, while each marked
                            // card below passes that member's id.
                            EntryRow(member = myCard, onClick = { onOpenEntry(playerId) })
                            HorizontalDivider()
                        }
                    }

                    if (markingForOthers.isNotEmpty()) {
                        item {
                            Text(
                                text = "Als Zähler",
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 12.dp),
                            )
                        }
                        items(markingForOthers) { member ->
                            EntryRow(member = member, onClick = { onOpenEntry(member.id) })
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun EntryRow(member: GlsGroupMember, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column the remaining width, which pushes the tick to the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(member.displayName, style = MaterialTheme.typography.bodyLarge)
            Text(
                text = statusText(member),
                color = statusColor(member),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // A null submitted flag counts as not submitted, so the icon shows only for an explicit
        // true.
        if (member.submitted == true) {
            Icon(
                Icons.Filled.CheckCircle,
                contentDescription = "Eingereicht",
                tint = Color(0xFF2E7D32),
            )
        }
    }
}

/**
 * The branches run in priority order: submitted beats any signature state, and two signatures beat
 * one. Null flags count as false. Example: submitted null, player signature true, marker signature
 * false gives "Wartet auf Zähler-Unterschrift".
 */
private fun statusText(member: GlsGroupMember): String = when {
    member.submitted == true -> "Eingereicht"
    member.hasPlayerSignature == true && member.hasMarkerSignature == true -> "Bereit zum Einreichen"
    member.hasPlayerSignature == true -> "Wartet auf Zähler-Unterschrift"
    member.hasMarkerSignature == true -> "Wartet auf Spieler-Unterschrift"
    else -> "Noch nicht unterschrieben"
}

/**
 * Composable because it reads MaterialTheme. Submitted uses the same green as the tick, only the
 * ready-to-submit state gets primary, and the single-signature and unsigned states share
 * onSurfaceVariant.
 */
@Composable
private fun statusColor(member: GlsGroupMember): Color = when {
    member.submitted == true -> Color(0xFF2E7D32)
    member.hasPlayerSignature == true && member.hasMarkerSignature == true -> MaterialTheme.colorScheme.primary
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}
