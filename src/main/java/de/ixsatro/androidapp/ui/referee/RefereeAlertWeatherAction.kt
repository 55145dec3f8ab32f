/*
 * Zero-argument callback that writes "weather" into the shared pending-confirmation state,
 * following the same pattern as the aborted action.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.runtime.MutableState

internal class RefereeAlertWeatherAction(
    private val pendingConfirm: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingConfirm.value = "weather"
    }
}
