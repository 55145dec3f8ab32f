/*
 * Wraps closing the reset dialog as a function value that clears its shared visibility flag.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

/** Dismiss-the-reset-dialog action. */
internal class HideResetDialogAction(
    private val showResetDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showResetDialogState.value = false
    }
}
