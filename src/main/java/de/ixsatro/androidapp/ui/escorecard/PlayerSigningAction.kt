/*
 * Callback that switches the shared signingType state to the player signature.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

internal class PlayerSigningAction(
    private val signingType: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        signingType.value = "player"
    }
}
