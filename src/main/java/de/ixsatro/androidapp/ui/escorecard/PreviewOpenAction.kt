/*
 * Callback that records the preview as viewed before opening it, by setting both shared flags to
 * true.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

internal class PreviewOpenAction(
    private val hasViewedPreview: MutableState<Boolean>,
    private val showPreview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        hasViewedPreview.value = true
        showPreview.value = true
    }
}
