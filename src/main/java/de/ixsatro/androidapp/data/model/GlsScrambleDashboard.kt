/*
 * Gson model for a scramble dashboard: rows plus total_holes, with scoring_type defaulting to
 * null.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsScrambleDashboard(
    val rows: List<GlsScrambleRow>,
    @SerializedName("total_holes") val totalHoles: Int,
    @SerializedName("scoring_type") val scoringType: String? = null,
)
