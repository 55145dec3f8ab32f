/*
 * Draws one lazy-list entry: the ranking row for the given index, then a divider beneath it.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import de.ixsatro.androidapp.data.model.GlsEventDashboardRow

class EventRankingListItem(private val items: List<GlsEventDashboardRow>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or get throws.
        EventRankingRow(items.get(index))
        HorizontalDivider()
    }
}
