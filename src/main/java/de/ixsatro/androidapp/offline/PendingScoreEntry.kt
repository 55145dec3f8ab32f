/*
 * One offline score for a hole, saved in the queue's JSON file.
 */
package de.ixsatro.androidapp.offline

/**
 * The queue treats equal tournamentId, groupId, playerId (null included) and holeNr as one entry.
 */
data class PendingScoreEntry(
    val id: String,
    val tournamentId: Int,
    val groupId: Int,
    val playerId: Int?,
    val holeNr: Int,
    val strokes: Int,
    val isTeamFormat: Boolean,
    val matchResult: String? = null,
    val isMatchplay: Boolean = false,
    val isPickedUp: Boolean = false,
    val baselineUpdatedAt: String?,
    val queuedAt: Long,
    val displayLabel: String
)
