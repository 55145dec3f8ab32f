/*
 * Renders one hole's row in a lazy scorecard list. The list index selects a hole number from
 * items, and that number's string form is the key into the detail's holes, scores and
 * pickedUpHoles maps. The row shows the displayed hole number, the par and either the score or a
 * dash, followed by a divider.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail

class HoleRowItem(
    private val items: List<Int>,
    private val detail: GlsPlayerHoleDetail,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within items' bounds, since items maps list positions to hole numbers.
        val holeNumber = items[index]
        // If no hole entry exists for this number, nothing is emitted for the row, not even the
        // divider.
        val hole = detail.holes[holeNumber.toString()] ?: return
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The displayed number is offset by firstHoleNumber: with firstHoleNumber 10, hole 1
            // shows 10 and hole 9 shows 18.
            Text(
                text = (detail.firstHoleNumber + holeNumber - 1).toString(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.width(28.dp),
            )
            Text(
                text = "Par ${hole.par}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.width(60.dp),
            )
            // The weighted spacer pushes the score to the right edge of the row.
            Spacer(Modifier.weight(1f))
            val score = detail.scores[holeNumber.toString()]
            // A null pickedUpHoles map and a missing entry both count as not picked up.
            val pickedUp = detail.pickedUpHoles?.get(holeNumber.toString()) == true
            if (score != null) {
                // A picked-up hole shows "X" instead of the stroke count
                Text(
                    text = if (pickedUp) "X" else score.toString(),
                    style = MaterialTheme.typography.titleMedium,
                    color = if (pickedUp) MaterialTheme.colorScheme.onSurfaceVariant else scoreColor(score, hole.par),
                )
            } else {
                // A hole with no recorded score shows a dash.
                Text("–", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        HorizontalDivider()
    }
}
