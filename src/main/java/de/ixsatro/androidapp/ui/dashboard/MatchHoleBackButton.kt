/*
 * Text button with a left-arrow label that runs the caller's onBack callback on each tap.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun MatchHoleBackButton(onBack: () -> Unit) {
    TextButton(onClick = onBack) { Text("← Zurück") }
}
