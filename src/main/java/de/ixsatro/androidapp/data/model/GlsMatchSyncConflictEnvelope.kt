/*
 * Wraps the conflict details under a JSON "data" key, which may be null.
 */
package de.ixsatro.androidapp.data.model

data class GlsMatchSyncConflictEnvelope(
    val data: GlsMatchSyncConflictData?
)
