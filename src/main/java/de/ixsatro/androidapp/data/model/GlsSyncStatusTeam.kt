/*
 * Lock flag plus one flat string-keyed map of timestamp strings.
 */
package de.ixsatro.androidapp.data.model

data class GlsSyncStatusTeam(
    val locked: Boolean,
    val timestamps: Map<String, String>
)
