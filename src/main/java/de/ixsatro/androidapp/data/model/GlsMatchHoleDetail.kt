package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson ignores Kotlin default values here, so a missing first_hole_number stays null and
 * [firstHoleNumber] gives 1; non-null fields can still hold null.
 */
data class GlsMatchHoleDetail(
    @SerializedName("hole_count")       val holeCount: Int,
    @SerializedName("first_hole_number") private val firstHoleNumberOrNull: Int? = null,
    val results: Map<String, String>,
    val holes: Map<String, GlsHoleInfo>,
    @SerializedName("holes_won_a")      val holesWonA: Int,
    @SerializedName("holes_won_b")      val holesWonB: Int,
    @SerializedName("holes_halved")     val holesHalved: Int,
    val thru: Int,
    @SerializedName("tee_time")         val teeTime: String?,
    @SerializedName("start_hole")       val startHole: Int,
    @SerializedName("status_text")      val statusText: String,
    val finished: Boolean,
    @SerializedName("tee_color")        val teeColor: String?,
    @SerializedName("tee_gender")       val teeGender: String?
) {
    val firstHoleNumber: Int get() = firstHoleNumberOrNull ?: 1
}
