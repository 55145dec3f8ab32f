package de.ixsatro.androidapp.ui.dashboard

/**
 * Pairs a gross sum with a par sum.
 */
internal data class ScrambleHoleSums(
    val gross: Int,
    val par: Int
)
