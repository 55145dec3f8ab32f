/*
 * Gson reads into this the login reply: the session token, display name, actor type and tournament
 * info.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * teamId and playerId are nullable, so a reply may carry neither, one or both.
 */
data class GlsLoginResponse(
    val token: String,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("actor_type") val actorType: String,
    val tournament: GlsTournamentInfo,
    @SerializedName("team_id") val teamId: Int?,
    @SerializedName("player_id") val playerId: Int?,
)
