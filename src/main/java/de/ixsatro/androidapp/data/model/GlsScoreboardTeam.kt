package de.ixsatro.androidapp.data.model

/**
 * Minimal team info: id, name and an optional colour.
 */
data class GlsScoreboardTeam(
    val id: String,
    val name: String,
    val color: String?
)
