/*
 * Groups the teams, points as doubles keyed by string, and match rows for one scoreboard.
 */
package de.ixsatro.androidapp.data.model

data class GlsTeamScoreboard(
    val teams: List<GlsScoreboardTeam>,
    val points: Map<String, Double>,
    val matches: List<GlsEventMatchRow>
)
