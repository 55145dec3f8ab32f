/*
 * Draws the full-width button that starts signing the scorecard. A click only sets
 * showConfirmDialog to true through ShowConfirmDialogAction.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * „Scorecard unterschreiben"-Button.
 */
internal class SigningButtonItem(
    private val isBusy: MutableState<Boolean>,
    private val showConfirmDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(Modifier.height(12.dp))
        // Read by delegate, so the button recomposes and stays disabled while isBusy is true,
        // which blocks another request until it clears.
        val busy by isBusy
        // Unkeyed, so the same action instance handles every click.
        val onShowConfirmDialog = remember { ShowConfirmDialogAction(showConfirmDialog) }
        Button(
            onClick = onShowConfirmDialog,
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) {
            Text("Scorecard unterschreiben")
        }
    }
}
