/*
 * Draws the header above the hole rows. It shows a row of totals, a divider, a full-width refresh
 * button that calls onRefresh, and a "Löcher" label. The middle total depends on format: only the
 * exact string "stableford" shows points, and any other value shows the gross total. A null total
 * shows a dash.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail

class SummaryHeaderItem(
    private val onRefresh: () -> Unit,
    private val detail: GlsPlayerHoleDetail,
    private val format: String,
) {

    @Composable
    fun LazyItemScope.Content() {
        // SpaceEvenly gives the three summary entries equal gaps, including at both edges.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            SummaryItem("Thru", detail.thru.toString())
            // The comparison is exact and case-sensitive, so "Stableford" falls through to the
            // gross branch.
            if (format == "stableford") {
                SummaryItem(
                    "Punkte",
                    detail.stablefordPoints?.toString() ?: "–",
                )
            } else {
                SummaryItem(
                    "Brutto",
                    detail.grossTotal?.toString() ?: "–",
                )
            }
            SummaryItem("Par", detail.parTotal?.toString() ?: "–")
        }
        HorizontalDivider()
        // Tapping the button only invokes onRefresh and does not update detail itself.
        TextButton(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) { Text("Aktualisieren") }
        Text(
            text = "Löcher",
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}
