/*
 * Summarizes a group by id, name, start hole and warned flag for Gson mapping.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsGroupBrief(
    val id: Int,
    val name: String,
    @SerializedName("start_hole") val startHole: Int,
    val warned: Boolean
)
