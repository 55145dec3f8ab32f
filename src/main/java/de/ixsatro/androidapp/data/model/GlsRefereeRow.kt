package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * A single referee row for a player in a group.
 */
data class GlsRefereeRow(
    @SerializedName("player_id")      val playerId: Int,
    @SerializedName("group_id")       val groupId: Int,
    @SerializedName("display_name")   val displayName: String,
    @SerializedName("course_handicap") val courseHandicap: Int,
    @SerializedName("group_name")     val groupName: String,
    val thru: Int,
    val deadline: String?,
    val warned: Boolean
)
