package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Same icon and description as scrambleScoringIcon; each copy is edited separately.
 */
internal val matchScoringIcon: @Composable (() -> Unit) =  {
            Icon(androidx.compose.material.icons.Icons.Filled.Edit, contentDescription = "Ergebnisse erfassen")
        }
