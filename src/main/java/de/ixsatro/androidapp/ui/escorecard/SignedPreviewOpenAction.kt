/*
 * Callback that marks the signed preview as viewed, then sets the showPreview flag to open it.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

internal class SignedPreviewOpenAction(
    private val hasViewedSignedPreview: MutableState<Boolean>,
    private val showPreview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        hasViewedSignedPreview.value = true
        showPreview.value = true
    }
}
