/*
 * Pairs a queued entry with the server's strokes, timestamp and entrant name.
 */
package de.ixsatro.androidapp.offline

data class SyncConflictPresentation(
    val entry: PendingScoreEntry,
    val serverStrokes: Int?,
    val serverUpdatedAt: String?,
    val serverEnteredByName: String?
)
