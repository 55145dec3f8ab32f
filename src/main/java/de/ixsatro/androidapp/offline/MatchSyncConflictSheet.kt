/*
 * Shows a blocking dialog for one hole when a match-play result entered offline differs from the
 * server's result. MatchSyncConflictSheet turns both result codes into German labels with
 * matchResultLabel, then passes them with fixed texts to SyncConflictDialog. SyncConflictDialog
 * shows the two values side by side in equal cards and hands the user's choice to onKeepMine or
 * onDiscardMine. The caller decides when the dialog goes away, and should do so in those
 * callbacks.
 */
package de.ixsatro.androidapp.offline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SyncProblem
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Offline mobile Konflikt-Flow fuer MATCHPLAY.
 *
 * Zeigt AlertDialog: Deine Eingabe (offline) vs. Auf dem Server.
 */
@Composable
fun MatchSyncConflictSheet(
    conflict: MatchSyncConflictPresentation,
    onKeepMine: () -> Unit,
    onDiscardMine: () -> Unit,
) = SyncConflictDialog(
    "Unterschiedliche Ergebnisse für Loch ${conflict.entry.holeNr}",
    matchResultLabel(conflict.entry.matchResult),
    matchResultLabel(conflict.serverResult),
    conflict.serverEnteredByName,
    "Server-Ergebnis übernehmen",
    "Auf dem Server liegt für dieses Loch bereits ein anderes Ergebnis vor - vermutlich hat " +
        "ein Mitspieler es zwischenzeitlich eingetragen. Welches Ergebnis soll gelten?",
    onKeepMine,
    onDiscardMine,
)

/** The conflict dialog of both sheets: the offline entry ([mine]) against the server's value. */
@Composable
internal fun SyncConflictDialog(
    title: String,
    mine: String,
    server: String,
    serverEnteredByName: String?,
    discardLabel: String,
    question: String,
    onKeepMine: () -> Unit,
    onDiscardMine: () -> Unit,
) {
    // Neither button hides the dialog by itself; it stays on screen until the caller stops
    // composing it, so both callbacks must clear the conflict state.
    AlertDialog(
        onDismissRequest = { /* kein Dismiss ohne Entscheidung */ },
        confirmButton = {
            TextButton(onClick = onKeepMine) {
                // The keep label is fixed for every caller, while the label for taking the server
                // value comes in as discardLabel.
                Text("Meine Eingabe übernehmen")
            }
        },
        dismissButton = {
            TextButton(onClick = onDiscardMine) {
                Text(discardLabel)
            }
        },
        icon = {
            Icon(
                imageVector = Icons.Filled.SyncProblem,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        },
        title = {
            Text(
                title,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Equal weights split the row width evenly between the two cards, whatever the
                // length of their text, and Top alignment keeps their titles level when only one
                // card has a subtitle.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The offline card passes null as its subtitle, so it shows no attribution
                    // line.
                    ConflictValueCard("Deine Eingabe (offline)", mine, null, Modifier.weight(1f))
                    // The subtitle is built only when a name is known; with a null name the server
                    // card shows just its title and value.
                    ConflictValueCard(
                        "Auf dem Server",
                        server,
                        serverEnteredByName?.let { "erfasst von $it" },
                        Modifier.weight(1f),
                    )
                }
                // A fixed 16 dp gap separates the value cards from the question below them.
                Spacer(Modifier.height(16.dp))
                Text(
                    question,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}

/**
 * Maps the stored result codes to labels with an exact, case-sensitive match, so null, "A" or any
 * unknown code shows as "-".
 */
private fun matchResultLabel(result: String?): String = when (result) {
    "a" -> "Seite A gewinnt"
    "b" -> "Seite B gewinnt"
    "halved" -> "Geteilt"
    else -> "-"
}

@Composable
private fun ConflictValueCard(title: String, value: String, subtitle: String?, modifier: Modifier = Modifier) {
    // The background is applied before the padding, so the 12 dp padding lies inside the rounded
    // surface.
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall)
        // The compared value is drawn larger and bold so it stands out from the small label text
        // around it.
        Text(value, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // The subtitle line is added only when it is non-null, so the card height depends on
        // whether a name was given.
        subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall) }
    }
}
