/*
 * Returns a callback that preselects the marker member's id, or null when absent, and then enters
 * marker-choosing mode.
 */
package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsGroupMember

fun startChoosingMarkerAction(markerMember: GlsGroupMember?, selectedMarkerId: MutableState<Int?>, isChoosingMarker: MutableState<Boolean>): () -> Unit {
    return {
        selectedMarkerId.value = markerMember?.id
        isChoosingMarker.value = true
    }
}
