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
 * Offline mobile Konflikt-Flow fuer Schlagzahlen (Einzel und Team).
 *
 * Zeigt AlertDialog: Deine Eingabe (offline) vs. Auf dem Server.
 */
@Composable
fun SyncConflictSheet(
    conflict: SyncConflictPresentation,
    onKeepMine: () -> Unit,
    onDiscardMine: () -> Unit,
) {
    // As with the match sheet, there is no dismiss without a decision.
    AlertDialog(
        onDismissRequest = { /* kein Dismiss ohne Entscheidung */ },
        confirmButton = {
            TextButton(onClick = onKeepMine) {
                Text("Meine Eingabe übernehmen")
            }
        },
        dismissButton = {
            TextButton(onClick = onDiscardMine) {
                Text("Server-Wert übernehmen")
            }
        },
        icon = {
            // The null contentDescription keeps screen readers from announcing this icon.
            Icon(
                imageVector = Icons.Filled.SyncProblem,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        },
        title = {
            Text(
                "Unterschiedliche Werte: ${conflict.entry.displayLabel}",
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    StrokesValueCard(
                        "Deine Eingabe (offline)",
                        if (conflict.entry.isPickedUp) "Aufgehoben" else "${conflict.entry.strokes}",
                        null,
                        Modifier.weight(1f),
                    )
                    StrokesValueCard(
                        "Auf dem Server",
                        conflict.serverStrokes?.toString() ?: "-",
                        conflict.serverEnteredByName?.let { "erfasst von $it" },
                        Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    "Auf dem Server liegt für dieses Loch bereits ein anderer Wert vor - vermutlich hat " +
                        "ein Mitspieler ihn zwischenzeitlich eingetragen. Welcher Wert soll gelten?",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}

@Composable
private fun StrokesValueCard(title: String, value: String, subtitle: String?, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall)
        Text(value, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall) }
    }
}
