/*
 * Draws the standard Material 3 dropdown arrow icon and reads the shared expanded flag, so the
 * icon switches between its open and closed forms whenever that flag changes; the experimental API
 * needs an explicit opt-in.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RefereeMessageTrailingIcon(
    private val expanded: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
    }
}
