/*
 * Draws the leaderboard row at one index, then a divider, and binds that row's player and group
 * ids into the click callbacks it passes down.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import de.ixsatro.androidapp.data.model.GlsLeaderboardRow

internal class LeaderboardItemContent(
    private val items: List<GlsLeaderboardRow>,
    private val format: String,
    private val onOpenPlayerDetail: (playerId: Int, format: String) -> Unit,
    private val canManageTournaments: Boolean,
    private val onOpenAdminScoring: (groupId: Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexing throws when index is outside items, so callers must pass an index below
        // items.size.
        val row = items[index]
        LeaderboardRowView(
            row = row,
            format = format,
            onOpenPlayerDetail = { onOpenPlayerDetail(row.playerId, format) },
            canManageTournaments = canManageTournaments,
            onOpenAdminScoring = { onOpenAdminScoring(row.groupId) },
        )
        // A divider follows every row, including the last one.
        HorizontalDivider()
    }
}
