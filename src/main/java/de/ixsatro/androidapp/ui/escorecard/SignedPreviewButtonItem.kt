/*
 * Adds a full-width outlined button as a lazy-list item, with its label supplied by the caller
 * through buttonContent. A click runs SignedPreviewOpenAction, which is built from the
 * hasViewedSignedPreview and showPreview holders, so the preview state stays with the caller.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SignedPreviewButtonItem(
    hasViewedSignedPreview: MutableState<Boolean>,
    showPreview: MutableState<Boolean>,
    buttonContent: @Composable RowScope.() -> Unit
) {
    Spacer(modifier = Modifier.height(16.dp))
    // Built once and kept across recompositions, so holders passed in on later calls are not
    // picked up.
    val onClick = remember { SignedPreviewOpenAction(hasViewedSignedPreview, showPreview) }
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        content = buttonContent
    )
}
