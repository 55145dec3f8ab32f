package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver fits button content slots; scrambleRefreshLabel holds identical
 * text.
 */
internal val tournamentDashboardRetryLabel: @Composable (RowScope.() -> Unit) =  {
                Text("Aktualisieren")
            }
