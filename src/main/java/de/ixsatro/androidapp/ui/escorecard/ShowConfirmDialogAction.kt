/*
 * Callback that only requests the confirmation dialog by setting the shared flag to true.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

internal class ShowConfirmDialogAction(
    private val showConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showConfirmDialog.value = true
    }
}
