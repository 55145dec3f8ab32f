/*
 * Callback that resets the pending-confirmation state to null, unlike the clear action, which
 * writes "none".
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeAlertDismissAction(
    private val pendingConfirm: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingConfirm.value = null
    }
}
