/*
 * Holds one ranked group row mapped by Gson from snake_case keys. Its totals, Stableford points,
 * thru and position are taken as sent rather than computed here.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsScrambleRow(
    @SerializedName("group_id") val groupId: Int,
    @SerializedName("group_name") val groupName: String,
    @SerializedName("member_names") val memberNames: String,
    val thru: Int,
    @SerializedName("gross_total") val grossTotal: Int,
    @SerializedName("net_total") val netTotal: Int,
    @SerializedName("stableford_points") val stablefordPoints: Int,
    @SerializedName("par_total") val parTotal: Int,
    @SerializedName("team_course_handicap") val teamCourseHandicap: Int?,
    @SerializedName("tee_time") val teeTime: String?,
    @SerializedName("start_hole") val startHole: Int,
    val position: Int,
)
