/*
 * Zero-argument callback that sets the shared pending-confirmation state to the string "none",
 * which is a value distinct from null.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeAlertClearAction(
    private val pendingConfirm: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingConfirm.value = "none"
    }
}
