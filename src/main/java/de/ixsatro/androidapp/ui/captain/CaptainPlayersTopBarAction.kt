/*
 * Supplies a top-bar action slot with one text button labelled "Fertig" that calls the caller's
 * onDone on each tap.
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal fun captainPlayersTopBarAction(onDone: () -> Unit): @Composable (RowScope.() -> Unit) =
    {
        TextButton(onClick = onDone) { Text("Fertig") }
    }
