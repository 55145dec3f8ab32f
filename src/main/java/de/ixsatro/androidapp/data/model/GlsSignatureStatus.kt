/*
 * Reports whether the player and the marker have each signed, as two independent flags from JSON.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsSignatureStatus(
    @SerializedName("has_player_signature") val hasPlayerSignature: Boolean,
    @SerializedName("has_marker_signature") val hasMarkerSignature: Boolean
)
