/*
 * Shows a read-only dropdown for picking a tournament from a shared list, then starts loading the
 * referee dashboard for the picked tournament. All state comes in as MutableState holders from
 * outside. The item therefore reads and writes the same menu flag, selection, dashboard and error
 * values as the rest of the screen. A click stores the new id, clears the dashboard and closes the
 * menu before it launches the load on the given coroutine scope.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lazy list item with the tournament picker dropdown of the referee screen.
 * Picking a tournament clears the current dashboard and loads the one of the
 * selected tournament.
 */
class TournamentPickerItem(
    private val tournamentPickerExpanded: MutableState<Boolean>,
    private val tournaments: MutableState<List<GlsTournamentSummary>>,
    private val selectedTournamentId: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val dashboard: MutableState<GlsRefereeDashboard?>,
    private val context: Context,
    private val baseUrl: String,
    private val errorMessage: MutableState<String?>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        // Reading the flag here makes the box recompose whenever the flag changes.
        val expanded = tournamentPickerExpanded.value
        // remember keeps one lambda across recompositions; it captures the holder, not a value, so
        // it never goes stale.
        val onExpandedChange = remember<(Boolean) -> Unit> { { tournamentPickerExpanded.value = it } }
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = onExpandedChange,
        ) {
            // Name of the selected tournament, empty when none matches.
            val selectedName = tournaments.value.firstOrNull { it.id == selectedTournamentId.value }?.name ?: ""

            // The no-op onValueChange plus readOnly mean the text changes only through a pick;
            // menuAnchor places the menu under this field.
            OutlinedTextField(
                value = selectedName,
                onValueChange = {},
                readOnly = true,
                label = { Text("Tournament") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = tournamentPickerExpanded.value) },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
            )

            // Tapping outside the menu only closes it and leaves the selection as it was.
            ExposedDropdownMenu(
                expanded = tournamentPickerExpanded.value,
                onDismissRequest = remember { { tournamentPickerExpanded.value = false } },
            ) {
                // An empty list opens a menu with no entries.
                tournaments.value.forEach { t ->
                    DropdownMenuItem(
                        text = { Text(t.name) },
                        onClick = {
                            selectedTournamentId.value = t.id
                            dashboard.value = null
                            tournamentPickerExpanded.value = false
                            scope.launch {
                                // The dashboard was set to null first, so the previous
                                // tournament's data is gone before this load starts; the load gets
                                // the selection holder, which already contains the new id.
                                loadDashboard(context, baseUrl, selectedTournamentId, dashboard, errorMessage)
                            }
                        },
                    )
                }
            }
        }
    }
}
