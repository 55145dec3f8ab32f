/*
 * Shows both side names joined by "vs." on a single text line.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun MatchHoleDetailTitle(sideAName: String, sideBName: String) {
    Text("$sideAName vs. $sideBName", maxLines = 1)
}
