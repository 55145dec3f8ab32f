/*
 * Boolean callback that copies whatever value it receives into the shared expanded flag, which
 * opens or closes the menu.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeMessageExpandedChange(
    private val expanded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        expanded.value = value
    }
}
