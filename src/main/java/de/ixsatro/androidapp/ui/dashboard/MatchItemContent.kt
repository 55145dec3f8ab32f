/*
 * Draws the match row at one index, then a divider, and binds the row's group id and both player
 * names into the callbacks it passes down.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import de.ixsatro.androidapp.data.model.GlsMatchRow

internal class MatchItemContent(
    private val items: List<GlsMatchRow>,
    private val onOpenMatchDetail: (groupId: Int, playerAName: String, playerBName: String) -> Unit,
    private val canManageTournaments: Boolean,
    private val onOpenAdminScoring: (groupId: Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexing throws when index is outside items, so callers must keep it below items.size.
        val row = items[index]
        MatchRowView(
            row = row,
            onOpenMatchDetail = { onOpenMatchDetail(row.groupId, row.playerAName, row.playerBName) },
            canManageTournaments = canManageTournaments,
            onOpenAdminScoring = { onOpenAdminScoring(row.groupId) },
        )
        // A divider follows every row, the last included.
        HorizontalDivider()
    }
}
