package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Duplicate of tournamentDashboardRetryLabel; changing one label leaves the other unchanged.
 */
internal val scrambleRefreshLabel: @Composable (RowScope.() -> Unit) =  {
                Text("Aktualisieren")
            }
