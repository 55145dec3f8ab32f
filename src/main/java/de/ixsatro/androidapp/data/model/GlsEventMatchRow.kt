/*
 * Describes one match pairing in a tournament, mapped by Gson from snake_case JSON keys: both
 * players by id and name, a status text and an optional group name.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsEventMatchRow(
    @SerializedName("tournament_id") val tournamentId: Int,
    @SerializedName("tournament_name") val tournamentName: String,
    @SerializedName("player_a_id") val playerAId: Int,
    @SerializedName("player_a_name") val playerAName: String,
    @SerializedName("player_b_id") val playerBId: Int,
    @SerializedName("player_b_name") val playerBName: String,
    @SerializedName("status_text") val statusText: String,
    @SerializedName("group_name") val groupName: String?
)
