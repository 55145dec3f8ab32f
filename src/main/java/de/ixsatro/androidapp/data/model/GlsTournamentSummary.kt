/*
 * Holds one tournament's summary as deserialized by Gson, mapping snake_case JSON keys onto
 * fields.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Date, event id and event name may be null; the date stays an unparsed string.
 */
data class GlsTournamentSummary(
    val id: Int,
    val name: String,
    val format: String,
    @SerializedName("tournament_date")
    val tournamentDate: String?,
    @SerializedName("course_name")
    val courseName: String,
    @SerializedName("event_id")
    val eventId: Int?,
    @SerializedName("event_name")
    val eventName: String?,
    val locked: Boolean
)
