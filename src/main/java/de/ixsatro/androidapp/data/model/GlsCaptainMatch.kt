package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * A match as the team captain sees it. results and holes are keyed by the hole number as a String,
 * e.g. "7"; a result is "a", "b" or "halved".
 */
data class GlsCaptainMatch(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("tournament_id") val tournamentId: Int,
    @SerializedName("start_hole") val startHole: Int,
    @SerializedName("hole_count") val holeCount: Int,
    val results: Map<String, String>,
    val locked: Boolean,
    val holes: Map<String, GlsHoleInfo>,
    @SerializedName("side_a_name") val sideAName: String,
    @SerializedName("side_b_name") val sideBName: String
)
