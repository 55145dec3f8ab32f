/*
 * Holds one pairing of player A against player B, read by Gson from snake_case JSON keys, with
 * group, status text and tee time.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Teams, group name and tee time may be absent, so callers must check them.
 */
data class GlsMatchRow(
    @SerializedName("group_id")       val groupId: Int,
    @SerializedName("player_a_id")    val playerAId: Int,
    @SerializedName("player_a_name")  val playerAName: String,
    @SerializedName("player_a_team")  val playerATeam: String?,
    @SerializedName("player_b_id")    val playerBId: Int,
    @SerializedName("player_b_name")  val playerBName: String,
    @SerializedName("player_b_team")  val playerBTeam: String?,
    @SerializedName("status_text")    val statusText: String,
    @SerializedName("group_name")     val groupName: String?,
    @SerializedName("tee_time")       val teeTime: String?
)
