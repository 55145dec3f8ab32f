/*
 * Reads the shared saving flag through isRenamePlayerSaving, so the button body recomposes
 * whenever that MutableState changes.
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Content of the save button: a progress indicator while saving, otherwise the label. */
internal class RenamePlayerSaveButtonContent(private val isSaving: MutableState<Boolean>) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (isRenamePlayerSaving(isSaving)) {
            // The spinner takes the label's place for as long as the flag stays true, drawn at 18
            // dp with a 2 dp stroke.
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text("Speichern")
        }
    }
}
