package de.ixsatro.androidapp.ui.scoring

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

/** Clears the save error message. */
internal class ClearSaveError(
    private val saveErrorMessage: MutableState<String?>
) : Function0<Unit> {
    /**
     * Null means no save error is shown.
     */
    override fun invoke() { saveErrorMessage.value = null }
}
