package de.ixsatro.androidapp.data.model

/**
 * An event that groups several tournaments.
 */
data class GlsEvent(
    val id: Int,
    val name: String,
    val format: String
)
