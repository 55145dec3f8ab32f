/*
 * Holds the composable content of a button that opens the Play Store. It lays out a shop icon, an
 * 8 dp gap and a German label in a row.
 */
package de.ixsatro.androidapp.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The content is a RowScope extension lambda so it fits a button's content slot, and being an
 * internal var, code in the same module can replace it.
 */
@Suppress("unused")
object LockedSideloadScreenContent {
    // Button content: Play Store icon followed by the label
    internal var playStoreButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Filled.Shop, null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text("Im Play Store öffnen")
    }
}
