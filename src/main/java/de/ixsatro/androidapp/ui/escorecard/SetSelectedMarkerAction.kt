/*
 * Returns a callback that stores the given id as the selected marker.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

fun setSelectedMarkerAction(selectedMarkerId: MutableState<Int?>): (Int) -> Unit {
    return { id ->
        selectedMarkerId.value = id
    }
}
