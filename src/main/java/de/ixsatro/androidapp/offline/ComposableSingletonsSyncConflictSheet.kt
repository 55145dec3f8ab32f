package de.ixsatro.androidapp.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SyncProblem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same one-time lambda instances as the match conflict sheet, except the second label reads
 * "Server-Wert" rather than "Server-Ergebnis".
 */
@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$SyncConflictSheetKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit =
        {
            Text("Meine Eingabe übernehmen")
        }

    internal val lambda_2: @Composable RowScope.() -> Unit =
        {
            Text("Server-Wert übernehmen")
        }

    /**
     * The null contentDescription keeps screen readers from announcing this icon.
     */
    internal val lambda_3: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.SyncProblem,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        }
}
