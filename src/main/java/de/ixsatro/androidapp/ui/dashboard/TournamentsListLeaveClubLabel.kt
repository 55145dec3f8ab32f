package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed red rather than a theme color; tournamentsListLeaveClubIcon uses the same red.
 */
internal val tournamentsListLeaveClubLabel: @Composable (RowScope.() -> Unit) =  {
                        Text("Verein verlassen", color = androidx.compose.ui.graphics.Color.Red)
                    }
