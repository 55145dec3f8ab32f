/*
 * Callback that switches the shared signingType state to the marker signature.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

internal class MarkerSigningAction(
    private val signingType: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        signingType.value = "marker"
    }
}
