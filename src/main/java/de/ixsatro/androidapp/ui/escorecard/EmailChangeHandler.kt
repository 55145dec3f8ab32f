/*
 * Writes each text-field edit straight into the shared e-mail state holder.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

internal class EmailChangeHandler(
    private val ccEmail: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        ccEmail.value = value
    }
}
