/*
 * Personal message given as an id paired with its text.
 */
package de.ixsatro.androidapp.data.model

data class GlsPersonalMessage(
    val id: Int,
    val text: String
)
