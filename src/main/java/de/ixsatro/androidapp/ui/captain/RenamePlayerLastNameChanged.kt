package de.ixsatro.androidapp.ui.captain

import androidx.compose.runtime.MutableState

/** Stores the edited last name in the screen state. */
internal class RenamePlayerLastNameChanged(private val lastName: MutableState<String>) : Function1<String, Unit> {

    /**
     * Hands the new text to setRenamePlayerLastName rather than assigning the state here.
     */
    override fun invoke(it: String) {
        setRenamePlayerLastName(lastName, it)
    }
}
