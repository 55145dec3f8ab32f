/*
 * Wraps closing the invalid-email dialog as a function value; invoking it clears the shared
 * visibility flag.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

/** Dismiss-the-invalid-email-dialog action. */
internal class HideInvalidEmailDialogAction(
    private val showInvalidEmailDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showInvalidEmailDialogState.value = false
    }
}
