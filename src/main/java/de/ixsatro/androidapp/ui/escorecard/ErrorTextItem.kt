/*
 * Shows a message in small red body text as one lazy-list item, after a 12 dp gap.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ErrorTextItem(
    text: String
) {
    Spacer(modifier = Modifier.height(12.dp))
    // The colour is fixed red rather than taken from the theme, so it stays the same when the
    // theme changes.
    Text(
        text = text,
        color = Color.Red,
        style = MaterialTheme.typography.bodySmall
    )
}
