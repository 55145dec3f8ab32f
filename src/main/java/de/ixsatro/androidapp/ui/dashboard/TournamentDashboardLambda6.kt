package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Duplicate of tournamentDashboardLambda4; changing one label leaves the other unchanged.
 */
internal val tournamentDashboardLambda6: @Composable (RowScope.() -> Unit) =  {
                Text("Aktualisieren")
            }
