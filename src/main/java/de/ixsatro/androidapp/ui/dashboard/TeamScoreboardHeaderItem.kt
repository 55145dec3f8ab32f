/*
 * Renders a full-width button labelled "Aktualisieren". Each tap calls the supplied onRefresh
 * lambda directly, and the item keeps no state of its own.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class TeamScoreboardHeaderItem(private val onRefresh: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TextButton(
            onClick = onRefresh,
            modifier = Modifier.fillMaxWidth(),
            content = { Text("Aktualisieren") }
        )
    }
}
