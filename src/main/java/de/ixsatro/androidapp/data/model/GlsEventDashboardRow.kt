/*
 * Holds one player's event dashboard row, mapped by Gson from snake_case JSON keys: name, rounds
 * played, totals, and per-tournament score and handicap lists.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Totals, lists and the handicap index are nullable, so a missing key stays null rather than zero.
 */
data class GlsEventDashboardRow(
    @SerializedName("display_name") val displayName: String,
    @SerializedName("rounds_played") val roundsPlayed: Int,
    @SerializedName("gross_total") val grossTotal: Int?,
    @SerializedName("par_total") val parTotal: Int?,
    @SerializedName("stableford_points") val stablefordPoints: Int?,
    @SerializedName("stableford_points_per_tournament") val stablefordPointsPerTournament: List<Int>?,
    @SerializedName("gross_per_tournament") val grossPerTournament: List<Int>?,
    @SerializedName("course_handicap_per_tournament") val courseHandicapPerTournament: List<Int>?,
    @SerializedName("handicap_index") val handicapIndex: Double?
)
