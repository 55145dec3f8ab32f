package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Minimal tournament info for the referee view.
 */
data class GlsRefereeTournamentInfo(
    val id: Int,
    val name: String,
    val format: String,
    @SerializedName("alert_status") val alertStatus: String,
    val locked: Boolean
)
