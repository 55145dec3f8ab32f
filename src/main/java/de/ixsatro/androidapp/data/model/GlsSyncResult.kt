/*
 * Sealed, so a when over sync outcomes is exhaustive: success, conflict with the server's data, or
 * locked.
 */
package de.ixsatro.androidapp.data.model

/** Outcome of a score sync. */
sealed class GlsSyncResult {
    data class Success(val newUpdatedAt: String?) : GlsSyncResult()
    data class Conflict(val data: GlsSyncConflictData) : GlsSyncResult()
    data class Locked(val message: String) : GlsSyncResult()
}
