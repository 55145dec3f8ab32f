package de.ixsatro.androidapp.data.model

/**
 * Ein Event, das mehrere Turniere zusammenfasst.
 */
data class GlsEvent(
    val id: Int,
    val name: String,
    val format: String
)
