package de.ixsatro.androidapp.offline

import androidx.compose.runtime.Composable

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
) = SyncConflictDialog(
    "Unterschiedliche Werte: ${conflict.entry.displayLabel}",
    if (conflict.entry.isPickedUp) "Aufgehoben" else "${conflict.entry.strokes}",
    conflict.serverStrokes?.toString() ?: "-",
    conflict.serverEnteredByName,
    "Server-Wert übernehmen",
    "Auf dem Server liegt für dieses Loch bereits ein anderer Wert vor - vermutlich hat " +
        "ein Mitspieler ihn zwischenzeitlich eingetragen. Welcher Wert soll gelten?",
    onKeepMine,
    onDiscardMine,
)
