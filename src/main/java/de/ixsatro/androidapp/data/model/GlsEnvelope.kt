package de.ixsatro.androidapp.data.model

/**
 * The wrapper around every server reply: the payload in data, or the server's message.
 */
data class GlsEnvelope<T>(
    val data: T? = null,
    val message: String? = null
)
