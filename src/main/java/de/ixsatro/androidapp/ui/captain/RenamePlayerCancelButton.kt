/*
 * Renders a cancel text button as a composable callable object, labelled "Abbrechen".
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Text button that invokes [onDone] when clicked. */
internal class RenamePlayerCancelButton(private val onDone: () -> Unit) {

    @Composable
    operator fun invoke() {
        // onDone is passed straight through, so a click runs only the caller's callback.
        TextButton(onClick = onDone) {
            Text("Abbrechen")
        }
    }
}
