/*
 * Holds a group member's name, marker id and scorecard state flags as Gson maps them from
 * snake_case JSON keys.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsGroupMember(
    val id: Int,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("marker_player_id") val markerPlayerId: Int?,
    @SerializedName("scores_confirmed") val scoresConfirmed: Boolean?,
    @SerializedName("has_player_signature") val hasPlayerSignature: Boolean?,
    @SerializedName("has_marker_signature") val hasMarkerSignature: Boolean?,
    val submitted: Boolean?
) {
    /**
     * Joins first and last name with one space on each read; having no backing field, Gson never
     * fills it.
     */
    val displayName: String get() = "$firstName $lastName"
}
