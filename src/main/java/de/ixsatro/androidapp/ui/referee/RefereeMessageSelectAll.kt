/*
 * Menu click handler that sets the selection to the literal "all" instead of a player id, then
 * closes the menu.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeMessageSelectAll(
    private val selectedPlayerId: MutableState<String>,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedPlayerId.value = "all"
        expanded.value = false
    }
}
