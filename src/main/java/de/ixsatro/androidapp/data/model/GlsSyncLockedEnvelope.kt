/*
 * Response body with an optional message, while GlsSyncResult.Locked requires a non-null String.
 */
package de.ixsatro.androidapp.data.model

data class GlsSyncLockedEnvelope(val message: String?)
