/*
 * Renders the hole-by-hole score entry shared by the scoring screens: status banners, hole
 * navigation, one entry block chosen by format, and links. ScoringContent reads the values for the
 * current hole from the scorecard maps and hands them to MatchResultEntry, ScrambleStrokeEntryRow
 * or one StrokeEntryRow per member; the two stroke rows share StrokeStepper and savedValueLabel.
 * Apart from each row's draft it holds no state: every save, pick-up, clear and hole change leaves
 * through a callback, and the caller is expected to pass back an updated scorecard and
 * currentHole. A row's draft resets whenever the saved strokes, par or current hole change.
 */
package de.ixsatro.androidapp.ui.scoring

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.data.model.GLS_TEAM_SCORE_FORMATS
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.offline.OfflineSyncManager
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * The entry body of both scoring screens: hole navigation (par, index, pace deadline), the entry
 * rows of the format (one row per player, one team row for scramble/vierer, the hole result for
 * matchplay) and the links to dashboards and scorecards. The admin screen passes its back action
 * to the five links and a no-op as [onOpenOfflineInfo].
 */
@Composable
internal fun ScoringContent(
    scorecard: GlsScorecard,
    currentHole: Int,
    onHoleChange: (Int) -> Unit,
    blinkAlpha: Float,
    now: LocalTime,
    saveErrorMessage: String?,
    onClearSaveError: () -> Unit,
    onOpenTournament: () -> Unit,
    onOpenEvent: () -> Unit,
    onOpenEscorecard: () -> Unit,
    onOpenMatchplayScorecard: () -> Unit,
    onOpenScrambleScorecard: () -> Unit,
    onSaveScore: (playerId: Int, hole: Int, strokes: Int) -> Unit,
    onPickup: (playerId: Int, hole: Int) -> Unit,
    onClear: (playerId: Int, hole: Int) -> Unit,
    onSaveMatch: (result: String?) -> Unit,
    onSaveScramble: (strokes: Int?) -> Unit,
    onPickupScramble: () -> Unit,
    onReload: () -> Unit,
    onOpenOfflineInfo: () -> Unit,
) {
    // The scorecard maps are keyed by hole number as a string, so the lookups below use this
    // once-converted key; hole 7 reads entries under "7".
    val hole = currentHole.toString()
    // Null when the scorecard has no entry for this hole; par then falls back to 4 and the par and
    // index line is hidden.
    val info = scorecard.holes[hole]
    val par = info?.par ?: 4
    // Matchplay is tested before the team formats in the when below, so it wins if a format
    // matched both.
    val isMatchplay = scorecard.format == "matchplay"
    val isTeamFormat = scorecard.format in GLS_TEAM_SCORE_FORMATS

    // Scrolls because many member rows plus the link buttons can be taller than the screen.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Entries kept on the device until the network is back; a tap explains them.
        if (OfflineSyncManager.pendingCount > 0) {
            // Fixed orange with white text, independent of the theme, and the whole bar is the tap
            // target for onOpenOfflineInfo.
            Text(
                text = "Offline gespeichert: ${OfflineSyncManager.pendingCount} - noch nicht übertragen",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onOpenOfflineInfo)
                    .background(Color(0xFFF57C00))
                    .padding(8.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )
        }
        // Only a notice: nothing in this function disables the entry rows for a locked tournament.
        if (scorecard.tournament.locked) {
            Text(
                text = "Dieses Turnier ist gesperrt.",
                modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )
        }
        // The message stays until OK calls onClearSaveError; changing holes does not clear it.
        if (saveErrorMessage != null) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(saveErrorMessage, modifier = Modifier.weight(1f), color = Color.Red, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = onClearSaveError) { Text("OK") }
            }
        }

        // --- Loch-Navigation ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Navigation is linear within 1..totalHoles and does not wrap: in a shotgun start on
            // hole 10, hole 18 has its forward button disabled even though hole 1 comes next in
            // playing order.
            IconButton(onClick = { onHoleChange(currentHole - 1) }, enabled = currentHole > 1) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Vorheriges Loch")
            }
            // Only the title block takes blinkAlpha, so the caller's animation flashes the hole
            // header and not the entry rows.
            Column(modifier = Modifier.weight(1f).alpha(blinkAlpha), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Loch $currentHole", style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
                if (info != null) {
                    Text("Par ${info.par} · Index ${info.strokeIndex}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
                scorecard.holeDeadlines?.get(hole)?.let { deadline ->
                    // "HH:mm" strings compare in time order, as on the referee screen.
                    val isLate = now.format(DateTimeFormatter.ofPattern("HH:mm")) > deadline
                    Text(
                        "Soll-Zeit $deadline",
                        color = if (isLate) Color.Red else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            IconButton(onClick = { onHoleChange(currentHole + 1) }, enabled = currentHole < scorecard.totalHoles) {
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Nächstes Loch")
            }
        }
        HorizontalDivider()

        // The rows keep an unsaved stepper value per hole only.
        key(currentHole) {
            // Exactly one branch renders; team formats show a single team row instead of
            // per-member rows.
            when {
                // Results are stored per hole as "a", "halved" or "b"; missing side names fall
                // back to fixed labels.
                isMatchplay -> MatchResultEntry(
                    sideAName = scorecard.sideAName ?: "Seite A",
                    sideBName = scorecard.sideBName ?: "Seite B",
                    result = scorecard.results?.get(hole),
                    onSaveMatch = onSaveMatch,
                )
                // An empty member list joins to an empty string, which makes the row hide its
                // member line.
                isTeamFormat -> ScrambleStrokeEntryRow(
                    name = scorecard.group.name,
                    memberNames = scorecard.memberNames.orEmpty().joinToString(", ") { it.name },
                    par = par,
                    strokes = scorecard.scrambleScores?.get(hole),
                    isPickedUp = scorecard.scramblePickedUpHoles?.get(hole) == true,
                    allowPickup = scorecard.tournament.allowPickup,
                    onSave = onSaveScramble,
                    onPickup = onPickupScramble,
                )
                else -> scorecard.members.orEmpty().forEach { member ->
                    val id = member.id.toString()
                    // Each member's lambdas bind that member's id and the current hole; member 42
                    // on hole 3 reads scores["42"]["3"] and saves as onSaveScore(42, 3, strokes).
                    StrokeEntryRow(
                        name = member.displayName,
                        par = par,
                        strokes = scorecard.scores?.get(id)?.get(hole),
                        isPickedUp = scorecard.pickedUpHoles?.get(id)?.get(hole) == true,
                        allowPickup = scorecard.tournament.allowPickup,
                        onSave = { onSaveScore(member.id, currentHole, it) },
                        onPickup = { onPickup(member.id, currentHole) },
                        onClear = { onClear(member.id, currentHole) },
                    )
                }
            }
        }
        HorizontalDivider()

        // --- Links ---
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onOpenTournament, modifier = Modifier.fillMaxWidth()) { Text("Leaderboard") }
            // Event and E-Scorecard links appear only when the tournament has an event or
            // e-scorecards enabled; the two PDF links follow the format.
            if (scorecard.tournament.eventId != null) {
                OutlinedButton(onClick = onOpenEvent, modifier = Modifier.fillMaxWidth()) { Text("Event-Wertung") }
            }
            if (scorecard.tournament.escorecardEnabled) {
                OutlinedButton(onClick = onOpenEscorecard, modifier = Modifier.fillMaxWidth()) { Text("E-Scorecard") }
            }
            if (isMatchplay) {
                OutlinedButton(onClick = onOpenMatchplayScorecard, modifier = Modifier.fillMaxWidth()) { Text("Matchplay-Scorecard (PDF)") }
            }
            if (isTeamFormat) {
                OutlinedButton(onClick = onOpenScrambleScorecard, modifier = Modifier.fillMaxWidth()) { Text("Scramble-Scorecard (PDF)") }
            }
            // Reload is left to the caller; this function only forwards the tap.
            TextButton(onClick = onReload, modifier = Modifier.fillMaxWidth()) { Text("Aktualisieren") }
        }
    }
}

/**
 * One player's strokes on the current hole: the saved value, a stepper that starts at the saved
 * strokes (or par) and "Speichern"; "Aufheben" where the tournament allows pick-ups, "Löschen"
 * once a value is saved.
 */
@Composable
internal fun StrokeEntryRow(
    name: String,
    par: Int,
    strokes: Int?,
    isPickedUp: Boolean,
    allowPickup: Boolean,
    onSave: (strokes: Int) -> Unit,
    onPickup: () -> Unit = {},
    onClear: () -> Unit = {},
) {
    // Keyed on strokes and par, so a changed saved value replaces the draft. With par 4 and
    // nothing saved the draft starts at 4; two taps on + make 6, and a save that returns 6
    // restarts it at 6.
    var draft by remember(strokes, par) { mutableStateOf(strokes ?: par) }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Text(savedValueLabel(strokes, isPickedUp), fontWeight = FontWeight.Bold)
        }
        // The save lambda reads draft when tapped, so it always sends the value currently shown in
        // the stepper.
        StrokeStepper(draft, { draft = it }) { onSave(draft) }
        Row {
            if (allowPickup) TextButton(onClick = onPickup) { Text("Aufheben") }
            // Clearing is offered only when there is something to clear: saved strokes or a
            // pick-up.
            if (strokes != null || isPickedUp) TextButton(onClick = onClear) { Text("Löschen") }
        }
    }
}

/** The team's strokes on the current hole (scramble, vierer); "Löschen" saves null. */
@Composable
internal fun ScrambleStrokeEntryRow(
    name: String,
    memberNames: String,
    par: Int,
    strokes: Int?,
    isPickedUp: Boolean,
    allowPickup: Boolean,
    onSave: (strokes: Int?) -> Unit,
    onPickup: () -> Unit = {},
) {
    // Same reset rule as StrokeEntryRow: a new saved value or par discards the unsaved draft.
    var draft by remember(strokes, par) { mutableStateOf(strokes ?: par) }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(name, style = MaterialTheme.typography.titleMedium)
                if (memberNames.isNotEmpty()) {
                    Text(memberNames, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
            Text(savedValueLabel(strokes, isPickedUp), fontWeight = FontWeight.Bold)
        }
        StrokeStepper(draft, { draft = it }) { onSave(draft) }
        Row {
            if (allowPickup) TextButton(onClick = onPickup) { Text("Aufheben") }
            // Clearing goes through the same save callback with null; this row has no separate
            // clear callback.
            if (strokes != null || isPickedUp) TextButton(onClick = { onSave(null) }) { Text("Löschen") }
        }
    }
}

/**
 * A pick-up takes precedence over strokes, so a hole saved with both shows "Aufgehoben" rather
 * than the number.
 */
private fun savedValueLabel(strokes: Int?, isPickedUp: Boolean): String = when {
    isPickedUp -> "Aufgehoben"
    strokes != null -> "$strokes"
    else -> "-"
}

@Composable
private fun StrokeStepper(value: Int, onValueChange: (Int) -> Unit, onSave: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The stepper never goes below 1 and has no upper bound.
        OutlinedButton(onClick = { if (value > 1) onValueChange(value - 1) }) { Text("-") }
        Text("$value", style = MaterialTheme.typography.titleLarge)
        OutlinedButton(onClick = { onValueChange(value + 1) }) { Text("+") }
        Spacer(Modifier.weight(1f))
        // Takes no value; the calling row supplies its current draft.
        Button(onClick = onSave) { Text("Speichern") }
    }
}

/** The hole result in matchplay: side A, halved, side B; "Löschen" saves null. */
@Composable
private fun MatchResultEntry(sideAName: String, sideBName: String, result: String?, onSaveMatch: (String?) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The button matching the saved code is filled and the others outlined; tapping the
            // filled one saves the same code again. With result "halved" the middle button is
            // filled.
            listOf("a" to sideAName, "halved" to "Geteilt", "b" to sideBName).forEach { (code, label) ->
                if (result == code) {
                    Button(onClick = { onSaveMatch(code) }, modifier = Modifier.weight(1f)) { Text(label, textAlign = TextAlign.Center) }
                } else {
                    OutlinedButton(onClick = { onSaveMatch(code) }, modifier = Modifier.weight(1f)) { Text(label, textAlign = TextAlign.Center) }
                }
            }
        }
        // Clearing is offered only once a result has been saved for this hole.
        if (result != null) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = { onSaveMatch(null) }) { Text("Löschen") }
        }
    }
}
