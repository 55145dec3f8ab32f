package de.ixsatro.androidapp.data.model

/**
 * The overall standings of an event, one row per player.
 */
data class GlsEventDashboard(
    val rows: List<GlsEventDashboardRow>
)
