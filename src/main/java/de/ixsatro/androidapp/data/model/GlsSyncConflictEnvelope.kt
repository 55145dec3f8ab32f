/*
 * Outer JSON object whose data key carries the conflict details and may be absent.
 */
package de.ixsatro.androidapp.data.model

data class GlsSyncConflictEnvelope(val data: GlsSyncConflictData?)
