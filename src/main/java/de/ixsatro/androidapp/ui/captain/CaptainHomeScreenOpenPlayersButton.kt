/*
 * Renders a full-width outlined button labelled "Spieler" that hands clicks to the caller's
 * onOpenPlayers. Padding comes after fillMaxWidth, so the 16dp horizontal inset sits inside the
 * full width.
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CaptainHomeScreenOpenPlayersButton(onOpenPlayers: () -> Unit) {
    // Clicking only calls onOpenPlayers; the button has no enabled flag.
    OutlinedButton(
        onClick = onOpenPlayers,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Text("Spieler")
    }
}
