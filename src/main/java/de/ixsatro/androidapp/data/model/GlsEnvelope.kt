package de.ixsatro.androidapp.data.model

/**
 * Huelle jeder Server-Antwort: `{"success": ..., "data": ..., "message": ...}`.
 */
data class GlsEnvelope<T>(
    val success: Boolean? = null,
    val data: T? = null,
    val message: String? = null
)
