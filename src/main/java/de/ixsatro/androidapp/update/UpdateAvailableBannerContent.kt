/*
 * Provides two reusable composable pieces for an update banner: a download button label and a
 * close icon.
 */
package de.ixsatro.androidapp.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("unused")
object UpdateAvailableBannerContent {
    /**
     * Typed as a RowScope extension so it can fill a button's content slot; as an internal var it
     * can be swapped within the module.
     */
    internal var downloadButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("Herunterladen")
    }

    /**
     * The tint reads onPrimaryContainer from the enclosing MaterialTheme, so it follows the active
     * color scheme.
     */
    internal var closeIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Schließen",
            tint = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}
