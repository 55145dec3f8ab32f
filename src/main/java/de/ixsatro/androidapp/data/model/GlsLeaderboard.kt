/*
 * Gson reads into this a leaderboard: its format string, hole count and a list of
 * GlsLeaderboardRow entries.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsLeaderboard(
    val format: String,
    @SerializedName("total_holes") val totalHoles: Int,
    val rows: List<GlsLeaderboardRow>,
)
