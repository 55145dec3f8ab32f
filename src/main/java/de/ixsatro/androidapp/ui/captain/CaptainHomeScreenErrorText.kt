/*
 * Draws one error line for the captain's home screen in small red text with 16 dp padding.
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds no state, so the caller decides whether there is an error and skips this call when there
 * is none.
 */
@Composable
fun CaptainHomeScreenErrorText(message: String) {
    // Shows message exactly as passed, in red, with no empty-string check.
    Text(
        text = message,
        color = Color.Red,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(16.dp)
    )
}
