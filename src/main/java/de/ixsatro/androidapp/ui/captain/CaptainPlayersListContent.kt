/*
 * Builds the lazy-list body for the captain's player screen: an optional error row, then one
 * tappable row per player. The states are read only when the returned lambda runs, so each run
 * reflects their current values. Tapping a row stores that player in editingPlayer.
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.data.model.GlsCaptainPlayer

/**
 * Returns a LazyListScope extension rather than emitting items itself, so it can be passed as a
 * LazyColumn's content. The only state it writes is editingPlayer, on a click.
 */
internal fun captainPlayersListContent(
    errorMessage: MutableState<String?>,
    players: MutableState<List<GlsCaptainPlayer>>,
    editingPlayer: MutableState<GlsCaptainPlayer?>,
): LazyListScope.() -> Unit = {
    errorMessage.value?.let { err ->
        item {
            // Appears only while errorMessage is non-null, as the first item; it shows even when
            // the player list is empty.
            Text(
                text = err,
                modifier = Modifier.padding(16.dp),
                color = Color.Red,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    items(players.value) { p ->
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { editingPlayer.value = p }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(p.displayName, style = MaterialTheme.typography.bodyLarge)
            Text(
                p.tournamentName,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Follows every player row, including the last.
        HorizontalDivider()
    }
}
