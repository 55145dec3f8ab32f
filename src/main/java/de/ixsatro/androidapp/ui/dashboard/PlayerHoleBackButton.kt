package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun PlayerHoleBackButton(onBack: () -> Unit) {
    // Clicks go straight to onBack; this button keeps no state.
    TextButton(onClick = onBack, content = playerHoleDetailLambda1())
}

/** Label of [PlayerHoleBackButton]. */
internal fun playerHoleDetailLambda1(): @Composable RowScope.() -> Unit = { Text("Zurück") }
