/*
 * Bundles a locally pending score entry with the server's result, update time and enterer name,
 * each of which may be null.
 */
package de.ixsatro.androidapp.offline

data class MatchSyncConflictPresentation(
    val entry: PendingScoreEntry,
    val serverResult: String?,
    val serverUpdatedAt: String?,
    val serverEnteredByName: String?,
)
