package de.ixsatro.androidapp.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$OfflineInfoSheetKt` {
    /**
     * Held in an object so the same label lambda is reused across recompositions.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        {
            Text("Fertig")
        }
}
