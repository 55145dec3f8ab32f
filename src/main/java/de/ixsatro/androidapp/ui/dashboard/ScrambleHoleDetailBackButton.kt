/*
 * Renders a text button labelled "Zurück" that calls onBack when tapped.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun ScrambleHoleDetailBackButton(
    onBack: () -> Unit,
) {
    TextButton(
        onClick = onBack,
        content = { Text("Zurück") }
    )
}
