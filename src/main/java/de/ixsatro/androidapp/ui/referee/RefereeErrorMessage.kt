package de.ixsatro.androidapp.ui.referee

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Lazy list item showing a message of the referee screen in red small body text.
 */
class RefereeErrorMessage(
    private val msg: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        // Color.Red is fixed rather than taken from the theme, so messages stay red in every color
        // scheme.
        Text(
            text = msg,
            color = Color.Red,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
