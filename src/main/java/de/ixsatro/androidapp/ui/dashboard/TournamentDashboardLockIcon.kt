/*
 * Draws the dashboard lock icon from a shared lock flag, picking the image, German accessibility
 * label and tint on each composition.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class TournamentDashboardLockIcon(
    private val isLocked: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading isLocked.value here subscribes this composable to that state. When locked it
        // shows a red Lock whose label names the unlocking action; when unlocked it shows LockOpen
        // in the default tint.
        Icon(
        imageVector = if (isLocked.value) Icons.Filled.Lock else Icons.Filled.LockOpen,
        contentDescription = if (isLocked.value) "Turnier entsperren" else "Turnier sperren",
        tint = if (isLocked.value) Color.Red else Color.Unspecified
        )
    }
}
