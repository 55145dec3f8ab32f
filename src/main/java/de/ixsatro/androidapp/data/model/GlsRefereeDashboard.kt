/*
 * Referee view: a list of rows plus tournament info, which may be null.
 */
package de.ixsatro.androidapp.data.model

data class GlsRefereeDashboard(
    val rows: List<GlsRefereeRow>,
    val tournament: GlsRefereeTournamentInfo?
)
