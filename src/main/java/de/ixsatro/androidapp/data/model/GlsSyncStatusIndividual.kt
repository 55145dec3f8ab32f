/*
 * Lock flag plus timestamp strings nested two string-keyed levels deep.
 */
package de.ixsatro.androidapp.data.model

data class GlsSyncStatusIndividual(
    val locked: Boolean,
    val timestamps: Map<String, Map<String, String>>
)
