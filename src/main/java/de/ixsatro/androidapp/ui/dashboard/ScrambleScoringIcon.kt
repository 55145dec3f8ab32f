package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Screen readers announce this description; matchScoringIcon holds an identical copy.
 */
internal val scrambleScoringIcon: @Composable (() -> Unit) =  {
            Icon(androidx.compose.material.icons.Icons.Filled.Edit, contentDescription = "Ergebnisse erfassen")
        }
