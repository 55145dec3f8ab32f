package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * AutoMirrored flips the icon in right-to-left layouts; its description and red tint match
 * tournamentsListLeaveClubLabel's text.
 */
internal val tournamentsListLeaveClubIcon: @Composable (RowScope.() -> Unit) =  {
            Icon(
                imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.Logout,
                contentDescription = "Verein verlassen",
                tint = androidx.compose.ui.graphics.Color.Red
            )
        }
