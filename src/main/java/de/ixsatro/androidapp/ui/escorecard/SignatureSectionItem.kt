/*
 * Draws step three of the scorecard: a signing button for the player and, when a marker is
 * assigned, a second one for the marker. Each button shows a name and a signed mark taken from
 * member. Its click writes "player" or "marker" into the shared signingType state through the
 * matching action.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.data.model.GlsGroupMember

/**
 * Signatur-Abschnitt mit Spieler- und optionalem Marker-Button.
 */
internal class SignatureSectionItem(
    private val member: GlsGroupMember,
    private val markerMember: GlsGroupMember?,
    private val signingType: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(Modifier.height(16.dp))
        Text("3. Unterschreiben", style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.height(8.dp))
        val onSignPlayer = remember { PlayerSigningAction(signingType) }
        SignButton(
            label = member.displayName,
            signed = member.hasPlayerSignature == true,
            onClick = onSignPlayer,
        )
        markerMember?.let { marker ->
            Spacer(Modifier.height(8.dp))
            val onSignMarker = remember { MarkerSigningAction(signingType) }
            SignButton(
                label = marker.displayName,
                signed = member.hasMarkerSignature == true,
                onClick = onSignMarker,
            )
        }
    }
}
