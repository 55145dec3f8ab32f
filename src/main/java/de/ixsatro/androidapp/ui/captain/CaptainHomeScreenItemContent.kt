/*
 * Draws one list entry as a CaptainMatchRow plus a divider, and clicks pass that entry's match to
 * onOpenMatch.
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import de.ixsatro.androidapp.data.model.GlsCaptainMatch

@Composable
fun LazyItemScope.CaptainHomeScreenItemContent(
    index: Int,
    items: List<Any>,
    onOpenMatch: (GlsCaptainMatch) -> Unit
) {
    // An item that is not a GlsCaptainMatch makes this cast throw.
    val match = items[index] as GlsCaptainMatch
    CaptainMatchRow(match = match, onClick = { onOpenMatch(match) })
    HorizontalDivider()
}
