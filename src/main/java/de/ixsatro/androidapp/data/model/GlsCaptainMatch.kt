package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Eine Begegnung aus Sicht des Mannschaftsfuehrers. results und holes sind nach der Lochnummer als
 * String verschluesselt, z. B. "7"; ein Ergebnis ist "a", "b" oder "halved".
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
