/*
 * Menu click handler that stores the row's playerId as a string in selectedPlayerId, then closes
 * the menu. Numeric ids therefore share one string slot with the "all" value.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsRefereeRow

internal class RefereeMessageSelectRow(
    private val row: GlsRefereeRow,
    private val selectedPlayerId: MutableState<String>,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedPlayerId.value = row.playerId.toString()
        expanded.value = false
    }
}
