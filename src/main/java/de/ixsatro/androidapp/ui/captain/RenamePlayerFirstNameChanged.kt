package de.ixsatro.androidapp.ui.captain

import androidx.compose.runtime.MutableState

/** Stores the edited first name in the screen state. */
internal class RenamePlayerFirstNameChanged(private val firstName: MutableState<String>) : Function1<String, Unit> {

    /**
     * Hands the new text to setRenamePlayerFirstName rather than assigning the state here.
     */
    override fun invoke(it: String) {
        setRenamePlayerFirstName(firstName, it)
    }
}
