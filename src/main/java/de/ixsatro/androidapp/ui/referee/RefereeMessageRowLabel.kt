/*
 * Draws an entry's label as the display name followed by the group name in parentheses; for
 * example, "Referee 1" and "A" give "Referee 1 (A)".
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.ixsatro.androidapp.data.model.GlsRefereeRow

internal class RefereeMessageRowLabel(
    private val row: GlsRefereeRow,
) {
    @Composable
    operator fun invoke() {
        Text("${row.displayName} (${row.groupName})")
    }
}
