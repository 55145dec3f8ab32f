package de.ixsatro.androidapp.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SyncProblem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each val is built once when the object initializes, so every recomposition reuses the same
 * lambda instance instead of allocating a new one.
 */
@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$MatchSyncConflictSheetKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit =
        {
            Text("Meine Eingabe übernehmen")
        }

    internal val lambda_2: @Composable RowScope.() -> Unit =
        {
            Text("Server-Ergebnis übernehmen")
        }

    /**
     * A null contentDescription makes accessibility services skip this icon.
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
