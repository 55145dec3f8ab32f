/*
 * Emits the dropdown entries: a fixed "all" item first, then one item per row in list order, so an
 * empty list shows only "all". Every click stores an id in selectedPlayerId and closes the menu.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import de.ixsatro.androidapp.data.model.GlsRefereeRow

internal class RefereeMessageMenuItems(
    private val rows: List<GlsRefereeRow>,
    private val selectedPlayerId: MutableState<String>,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            text = { refereeMessageAllLabel() },
            onClick = remember { RefereeMessageSelectAll(selectedPlayerId, expanded) },
        )
        rows.forEach { row ->
            DropdownMenuItem(
                text = { RefereeMessageRowLabel(row)() },
                onClick = remember(row) { RefereeMessageSelectRow(row, selectedPlayerId, expanded) },
            )
        }
    }
}
