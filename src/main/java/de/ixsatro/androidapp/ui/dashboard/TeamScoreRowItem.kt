/*
 * Shows the live team score as two team blocks side by side, split by a dash, with a short note
 * under them. Each block gets one team's name, points and color. The German note says that a
 * running match counts by its current state: a draw gives 0.5 per team and a lead gives 1.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.ixsatro.androidapp.data.model.GlsScoreboardTeam

internal class TeamScoreRowItem(
    private val teamA: GlsScoreboardTeam,
    private val ptsA: Double,
    private val teamB: GlsScoreboardTeam,
    private val ptsB: Double
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Top alignment keeps the first lines of both blocks level when one block is taller than
        // the other.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both blocks take weight 1f, so they split the width left over after the dash
            // equally.
            TeamScoreBlock(teamA.name, ptsA, teamA.color, Modifier.weight(1f))
            Text(
                text = "–",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleMedium
            )
            TeamScoreBlock(teamB.name, ptsB, teamB.color, Modifier.weight(1f))
        }
        // It is emitted after the Row, not inside it, so it spans the full item width.
        Text(
            text = "Punktestand live - läuft ein Match noch, zählt der aktuelle Zwischenstand (unentschieden = 0,5 pro Team, Führung = 1).",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
