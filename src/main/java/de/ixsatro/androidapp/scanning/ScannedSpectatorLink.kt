/*
 * Parsed spectator link: query-free base URL, "tournament" or "event" view type, numeric id.
 */
package de.ixsatro.androidapp.scanning

data class ScannedSpectatorLink(
    val baseUrl: String,
    val viewType: String,
    val viewId: Int,
)
