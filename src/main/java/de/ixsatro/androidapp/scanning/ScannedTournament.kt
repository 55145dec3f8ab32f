/*
 * Parsed tournament code: base URL without query or fragment, plus non-empty `t` token.
 */
package de.ixsatro.androidapp.scanning

data class ScannedTournament(
    val baseUrl: String,
    val accessToken: String,
)
