/*
 * Renders a text button that calls the given callback when tapped, with its "Zurück" label
 * supplied by a separate internal function.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun PlayerHoleBackButton(onBack: () -> Unit) {
    // The label lambda is rebuilt on each recomposition and used as the button's row content.
    TextButton(onClick = onBack, content = playerHoleBackLabel())
}

/** Label of [PlayerHoleBackButton]. */
internal fun playerHoleBackLabel(): @Composable RowScope.() -> Unit = { Text("Zurück") }
