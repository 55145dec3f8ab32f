/*
 * Wraps closing the confirm dialog as a function value that sets its visibility flag to false.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

/** Dismiss-the-confirm-dialog action. */
internal class HideConfirmDialogAction(
    private val showConfirmDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showConfirmDialogState.value = false
    }
}
