/*
 * Reply with a nullable message and an optional strokes count.
 */
package de.ixsatro.androidapp.data.model

data class GlsMessageResponse(
    val message: String?,
    val strokes: Int? = null
)
