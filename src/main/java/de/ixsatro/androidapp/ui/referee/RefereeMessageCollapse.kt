/*
 * Callback that closes the dropdown by setting the shared expanded flag to false; the menu field
 * uses it as its dismiss handler.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeMessageCollapse(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
