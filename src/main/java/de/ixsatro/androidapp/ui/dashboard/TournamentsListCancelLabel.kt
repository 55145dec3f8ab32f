/*
 * Holds a composable label with the fixed German text "Abbrechen".
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets it fill a button's content slot.
 */
internal val tournamentsListCancelLabel: @Composable (RowScope.() -> Unit) =  {
                        Text("Abbrechen")
                    }
