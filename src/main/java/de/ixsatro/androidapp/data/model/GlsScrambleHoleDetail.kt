/*
 * Holds one group's per-hole detail, mapped by Gson from snake_case JSON keys. The score, pick-up
 * and hole-info maps are keyed by strings because JSON object keys are strings. The totals, thru
 * and par arrive as sent and are not derived from those maps.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsScrambleHoleDetail(
    @SerializedName("hole_count") val holeCount: Int,
    // Gson skips Kotlin defaults, so a missing key stays null here and [firstHoleNumber] gives 1.
    @SerializedName("first_hole_number") private val firstHoleNumberOrNull: Int? = null,
    val scores: Map<String, Int>,
    @SerializedName("picked_up_holes") val pickedUpHoles: Map<String, Boolean>? = null,
    val holes: Map<String, GlsHoleInfo>,
    @SerializedName("gross_total") val grossTotal: Int,
    @SerializedName("net_total") val netTotal: Int,
    val thru: Int,
    @SerializedName("par_total") val parTotal: Int,
    @SerializedName("team_course_handicap") val teamCourseHandicap: Int?,
    @SerializedName("tee_time") val teeTime: String?,
    @SerializedName("start_hole") val startHole: Int,
    @SerializedName("group_name") val groupName: String,
    @SerializedName("member_names") val memberNames: String,
) {
    /**
     * Exposes a non-null first hole number in place of the private nullable field.
     */
    val firstHoleNumber: Int get() = firstHoleNumberOrNull ?: 1
}
