/*
 * Draws the match row at a given lazy-list index with 16dp side padding and 4dp vertical padding.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.ixsatro.androidapp.data.model.GlsEventMatchRow

class TeamScoreboardMatchItem(private val items: List<GlsEventMatchRow>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        EventMatchRow(
            items.get(index),
            Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        )
    }
}
