package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response of the WP login.
 *
 * Provides a Bearer token; which optional fields are populated depends on [actorType].
 */
data class GlsWpLoginResponse(
    val token: String,
    @SerializedName("display_name")
    val displayName: String,
    @SerializedName("actor_type")
    val actorType: String,
    /** Whether the account has referee privileges. */
    @SerializedName("can_referee")
    val canReferee: Boolean?,
    /** Whether the account can manage tournaments. */
    @SerializedName("can_manage_tournaments")
    val canManageTournaments: Boolean?,
    val tournament: GlsTournamentInfo?,
    @SerializedName("team_id")
    val teamId: Int?
)
