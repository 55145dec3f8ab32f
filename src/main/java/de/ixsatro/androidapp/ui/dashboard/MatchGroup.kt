/*
 * Bundles one tournament's id and name with its list of match rows.
 */
package de.ixsatro.androidapp.ui.dashboard

import de.ixsatro.androidapp.data.model.GlsEventMatchRow

internal data class MatchGroup(
    val tournamentId: Int,
    val tournamentName: String,
    val matches: List<GlsEventMatchRow>,
)
