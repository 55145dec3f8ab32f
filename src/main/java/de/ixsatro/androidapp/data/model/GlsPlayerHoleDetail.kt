/*
 * Per-player hole breakdown parsed by Gson from snake_case JSON: hole info, scores and pick-up
 * flags keyed by strings, plus totals that may be null.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsPlayerHoleDetail(
    @SerializedName("display_name")
    val displayName: String,
    @SerializedName("hole_count")
    val holeCount: Int,
    // Gson skips Kotlin defaults, so a missing key stays null here and [firstHoleNumber] gives 1.
    @SerializedName("first_hole_number")
    private val firstHoleNumberOrNull: Int? = null,
    val holes: Map<String, GlsHoleInfo>,
    val scores: Map<String, Int>,
    @SerializedName("picked_up_holes")
    val pickedUpHoles: Map<String, Boolean>? = null,
    val thru: Int,
    @SerializedName("gross_total")
    val grossTotal: Int?,
    @SerializedName("stableford_points")
    val stablefordPoints: Int?,
    @SerializedName("par_total")
    val parTotal: Int?
) {
    /**
     * Getter with no backing field, so Gson neither reads nor writes it, and data class equality
     * goes by the nullable constructor field instead.
     */
    val firstHoleNumber: Int get() = firstHoleNumberOrNull ?: 1
}
