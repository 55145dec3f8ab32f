/*
 * Shows the detail for a scorecard that has already been submitted: a green check icon beside the
 * status label. Only when the target player is the card's own player does it add a full-width
 * button. That button sets showPreview to true so the caller can open the preview and sign again.
 * The composable writes showPreview but never reads it, so the caller owns that state and decides
 * what it shows.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import de.ixsatro.androidapp.data.model.GlsScorecard

@Composable
fun LazyItemScope.ScorecardEntryDetailSubmittedItem(
    targetPlayerId: Int,
    scorecard: GlsScorecard,
    showPreview: MutableState<Boolean>
) {
    Row(
        modifier = Modifier.padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description; the label beside it carries the status, with the
        // same green tint.
        Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = null, tint = Color(0xFF2E7D32))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Bereits eingereicht", color = Color(0xFF2E7D32))
    }
    // Only the player owning this card may open the preview to sign it again
    if (targetPlayerId == scorecard.myPlayerId) {
        OutlinedButton(
            onClick = remember { { showPreview.value = true } },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Als Spieler erneut signieren")
        }
    }
}
