/*
 * Draws the lock button's content from two MutableState flags that the caller owns, so writes made
 * by the toggle logic redraw it without any extra callback.
 */
package de.ixsatro.androidapp.ui.captain

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the lock button: a spinner while the lock is being toggled, otherwise icon and label.
@Composable
private fun RowScope.LockButtonContent(
    isTogglingLock: MutableState<Boolean>,
    locked: MutableState<Boolean>,
) {
    // Reading .value here subscribes this composable to the flag, so it recomposes when a toggle
    // starts or finishes.
    if (isTogglingLock.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp,
        )
    } else {
        // The icon and the label name the action a click would take, not the current state: when
        // locked is true, the open lock and the unlock label appear.
        Icon(
            imageVector =
                if (locked.value)
                    Icons.Filled.LockOpen
                else Icons.Filled.Lock,
            contentDescription = null,
        )
        // This fixed 8dp gap keeps the icon and the label apart inside the row.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text =
                if (locked.value) "Turnier entsperren"
                else "Turnier sperren",
        )
    }
}
