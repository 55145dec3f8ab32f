/*
 * Gson fills these fields from the reply's snake_case keys, and displayName joins the two name
 * parts.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * A player of the captain's team.
 */
data class GlsCaptainPlayer(
    val id: Int,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("tournament_name") val tournamentName: String
) {
    /**
     * Built anew on each read. An empty first name leaves a leading space, e.g. " Becker".
     */
    val displayName: String get() = "$firstName $lastName"
}
