package de.ixsatro.androidapp.data.model

/**
 * Gesamtwertung eines Events, eine Zeile je Spieler.
 */
data class GlsEventDashboard(
    val rows: List<GlsEventDashboardRow>
)
