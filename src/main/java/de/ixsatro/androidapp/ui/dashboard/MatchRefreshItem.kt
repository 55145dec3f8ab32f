/*
 * Renders a full-width text button that runs the supplied refresh callback when tapped.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class MatchRefreshItem(
    private val onRefresh: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // fillMaxWidth makes the button span the whole list width.
        TextButton(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) {
            Text("Aktualisieren")
        }
    }
}
