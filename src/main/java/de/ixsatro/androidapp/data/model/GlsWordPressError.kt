package de.ixsatro.androidapp.data.model

/**
 * Fehlerform von WordPress selbst: `{"code": ..., "message": ..., "data": {"status": ...}}`.
 */
data class GlsWordPressError(
    val code: String? = null,
    val message: String? = null
)
