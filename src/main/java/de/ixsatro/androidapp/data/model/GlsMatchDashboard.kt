/*
 * Gson reads into this a list of match rows plus the tournament name from snake_case JSON.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsMatchDashboard(
    val matches: List<GlsMatchRow>,
    @SerializedName("tournament_name") val tournamentName: String,
)
