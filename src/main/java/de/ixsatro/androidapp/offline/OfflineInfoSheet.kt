/*
 * Renders a dialog about offline-saved entries: how many are still waiting and a note that depends
 * on whether a transfer is running right now. The caller owns both values and whether the dialog
 * is shown. The "Fertig" button and a tap outside both call onDismiss, so the caller must hide the
 * sheet in that callback or it stays open.
 */
package de.ixsatro.androidapp.offline

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Erklärt die offline gespeicherten Eingaben: wie viele noch warten und dass sie übertragen
 * werden, sobald wieder Netz da ist.
 */
@Composable
fun OfflineInfoSheet(
    pendingCount: Int,
    isSyncing: Boolean,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Fertig")
            }
        },
        icon = { Icon(Icons.Filled.CloudOff, contentDescription = null) },
        title = { Text("Offline gespeichert") },
        text = {
            Column {
                // Only exactly 1 gets the singular wording; 0 and every other count use the plural
                // form with the number, e.g. 3 gives "3 Eingaben sind noch nicht übertragen."
                Text(
                    if (pendingCount == 1) "1 Eingabe ist noch nicht übertragen."
                    else "$pendingCount Eingaben sind noch nicht übertragen."
                )
                Spacer(Modifier.height(8.dp))
                // While isSyncing is true the hint says the transfer is running; otherwise it says
                // the entries stay on the device until a connection returns.
                Text(
                    if (isSyncing) "Die Eingaben werden gerade übertragen …"
                    else "Sie bleiben auf diesem Gerät gespeichert und werden automatisch übertragen, " +
                        "sobald wieder eine Internetverbindung besteht.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}
