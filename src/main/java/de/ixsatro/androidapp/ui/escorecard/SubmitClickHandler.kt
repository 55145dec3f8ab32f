/*
 * Adapts the submit click to a no-argument callback that passes the e-mail holder and three
 * dialog-flag holders to beginSubmitFlow.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

internal class SubmitClickHandler(
    private val ccEmail: MutableState<String>,
    private val showInvalidEmailDialog: MutableState<Boolean>,
    private val showNoEmailConfirmDialog: MutableState<Boolean>,
    private val showFinalSubmitConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Passes the holders themselves, not their current values, so the flow can both read and
        // set them.
        beginSubmitFlow(
            ccEmail,
            showInvalidEmailDialog,
            showNoEmailConfirmDialog,
            showFinalSubmitConfirmDialog
        )
    }
}
