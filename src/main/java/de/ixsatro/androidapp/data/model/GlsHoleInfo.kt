/*
 * Gson reads into this one hole's par, stroke index and a length that may be absent.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsHoleInfo(
    val par: Int,
    @SerializedName("stroke_index") val strokeIndex: Int,
    val length: Int?,
)
