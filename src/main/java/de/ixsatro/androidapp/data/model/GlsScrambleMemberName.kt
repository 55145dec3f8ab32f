/*
 * A plain id-and-name pair with no serialized-name overrides, so any Gson mapping uses the
 * property names.
 */
package de.ixsatro.androidapp.data.model

data class GlsScrambleMemberName(
    val id: Int,
    val name: String,
)
