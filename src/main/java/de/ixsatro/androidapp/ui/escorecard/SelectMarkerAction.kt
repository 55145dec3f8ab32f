package de.ixsatro.androidapp.ui.escorecard

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsGroupMember

/**
 * Preselects the current marker's id, or null if there is none, then opens the chooser.
 */
fun selectMarkerAction(markerMember: GlsGroupMember?, selectMarkerId: MutableState<Int?>, setIsChoosingMarker: MutableState<Boolean>): () -> Unit {
    return {
        selectMarkerId.value = markerMember?.id
        setIsChoosingMarker.value = true
    }
}
