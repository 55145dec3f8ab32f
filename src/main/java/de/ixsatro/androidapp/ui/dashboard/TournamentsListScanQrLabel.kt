/*
 * Holds a composable label for a QR-code scanning action.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The text is hardcoded, so changing it means editing this literal; the RowScope receiver fits
 * button content.
 */
internal val tournamentsListScanQrLabel: @Composable (RowScope.() -> Unit) =  {
            Text("QR-Code scannen")
        }
