/*
 * Sealed result of a match sync, so a when over Success, Conflict and Locked is exhaustive.
 */
package de.ixsatro.androidapp.data.model

sealed class GlsMatchSyncResult {
    data class Success(val newUpdatedAt: String?) : GlsMatchSyncResult()
    data class Conflict(val data: GlsMatchSyncConflictData) : GlsMatchSyncResult()
    data class Locked(val message: String) : GlsMatchSyncResult()
}
