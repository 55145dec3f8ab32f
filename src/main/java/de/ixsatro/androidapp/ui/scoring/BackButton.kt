/*
 * Renders a text button labelled "Zurück" that calls the given back callback when tapped.
 */
package de.ixsatro.androidapp.ui.scoring

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Back-Button. */
@Composable
internal fun BackButton(onBack: () -> Unit) {
    TextButton(onClick = onBack) { Text("Zurück") }
}
