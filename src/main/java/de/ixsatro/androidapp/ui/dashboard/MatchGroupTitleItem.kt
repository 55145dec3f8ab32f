/*
 * Shows a match group's tournament name as a small title heading at the top of that group's
 * entries in a lazy list.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MatchGroupTitleItem(private val group: MatchGroup) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The 16dp horizontal padding matches the inset of the match rows in
        // TeamScoreboardMatchItem.
        Text(
            text = group.tournamentName,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleSmall
        )
    }
}
