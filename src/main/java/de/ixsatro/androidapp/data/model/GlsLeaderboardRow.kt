/*
 * Gson reads into this one leaderboard line for a player within a group, with SerializedName
 * mapping the snake_case JSON keys.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Position, group name, the totals, the points and both handicap values are nullable, so a key
 * missing from the JSON arrives as null; the ids, thru and displayName have non-null types.
 */
data class GlsLeaderboardRow(
    @SerializedName("player_id") val playerId: Int,
    @SerializedName("group_id") val groupId: Int,
    val position: Int?,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("group_name") val groupName: String?,
    val thru: Int,
    @SerializedName("gross_total") val grossTotal: Int?,
    @SerializedName("net_total") val netTotal: Int?,
    @SerializedName("stableford_points") val stablefordPoints: Int?,
    @SerializedName("par_total") val parTotal: Int?,
    @SerializedName("course_handicap") val courseHandicap: Int?,
    @SerializedName("handicap_index") val handicapIndex: Double?,
)
