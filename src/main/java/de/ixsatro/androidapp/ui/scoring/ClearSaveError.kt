/*
 * Function object that resets the shared save error state to null when invoked.
 */
package de.ixsatro.androidapp.ui.scoring

import androidx.compose.runtime.MutableState

/** Clears the save error message. */
internal class ClearSaveError(
    private val saveErrorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() { saveErrorMessage.value = null }
}
