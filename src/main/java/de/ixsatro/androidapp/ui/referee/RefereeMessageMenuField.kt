/*
 * Draws a read-only recipient picker inside an exposed dropdown menu box: a text field showing
 * selectedLabel, with a menu attached below it. The shared expanded flag drives both the arrow
 * icon and the menu's visibility. Item clicks and the dismiss handler reset that flag, and each
 * pick lands in selectedPlayerId.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import de.ixsatro.androidapp.data.model.GlsRefereeRow

internal class RefereeMessageMenuField(
    private val selectedLabel: String,
    private val expanded: MutableState<Boolean>,
    private val rows: List<GlsRefereeRow>,
    private val selectedPlayerId: MutableState<String>,
) {
    @Composable
    @OptIn(ExperimentalMaterial3Api::class)
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = RefereeMessageNoOpValueChange,
            modifier =
                with(scope) {
                    Modifier
                        .fillMaxWidth()
                        .menuAnchor()
                },
            readOnly = true,
            label = { refereeMessageFieldLabel() },
            trailingIcon = { RefereeMessageTrailingIcon(expanded)() },
        )
        scope.ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = remember { RefereeMessageCollapse(expanded) },
        ) {
            RefereeMessageMenuItems(rows, selectedPlayerId, expanded)(this)
        }
    }
}
