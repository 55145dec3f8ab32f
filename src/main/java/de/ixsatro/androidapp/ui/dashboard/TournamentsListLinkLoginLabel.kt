/*
 * Holds a composable button label with fixed German text.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches button content slots, and the text is a literal rather than a
 * resource.
 */
internal val tournamentsListLinkLoginLabel: @Composable (RowScope.() -> Unit) =  {
            Text("Per Link anmelden")
        }
