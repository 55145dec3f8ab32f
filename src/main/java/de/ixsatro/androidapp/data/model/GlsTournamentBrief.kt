package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Minimal tournament data.
 */
data class GlsTournamentBrief(
    val id: Int,
    val name: String,
    val locked: Boolean,
    @SerializedName("alert_status")
    val alertStatus: String,
    @SerializedName("escorecard_enabled")
    val escorecardEnabled: Boolean,
    @SerializedName("event_id")
    val eventId: Int?,
    @SerializedName("allow_pickup")
    val allowPickup: Boolean = false
)
