/*
 * Draws a full-width outlined preview button in the scorecard list. Clicking it runs
 * PreviewOpenAction, which sets both the viewed flag and the show flag passed in.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * „Vorschau"-Button.
 */
internal class PreviewButtonItem(
    private val hasViewedPreview: MutableState<Boolean>,
    private val showPreview: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(Modifier.height(12.dp))
        // Remembered without a key, so one action instance, bound to the two states given at first
        // composition, serves every click.
        val onOpenPreview = remember { PreviewOpenAction(hasViewedPreview, showPreview) }
        OutlinedButton(
            onClick = onOpenPreview,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("👁️ Vorschau")
        }
    }
}
