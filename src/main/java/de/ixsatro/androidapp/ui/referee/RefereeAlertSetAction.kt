/*
 * Callback that first hands its fixed alert status to onSetAlert, then resets the
 * pending-confirmation state to null, in that order.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeAlertSetAction(
    private val onSetAlert: (String) -> Unit,
    private val alertStatus: String,
    private val pendingConfirm: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        onSetAlert(alertStatus)
        pendingConfirm.value = null
    }
}
