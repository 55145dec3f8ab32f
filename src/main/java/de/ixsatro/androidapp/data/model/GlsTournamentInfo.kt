package de.ixsatro.androidapp.data.model

/** Minimal tournament data returned in the WP-auth login response (lightweight). */
data class GlsTournamentInfo(
    val id: Int,
    val name: String,
    val format: String
)
