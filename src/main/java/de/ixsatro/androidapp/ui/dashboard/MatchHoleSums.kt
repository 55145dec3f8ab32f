/*
 * Immutable holder of hole tallies, par and length totals, plus a hasLength flag.
 */
package de.ixsatro.androidapp.ui.dashboard

internal data class MatchHoleSums(
    val wonA: Int,
    val halved: Int,
    val wonB: Int,
    val par: Int,
    val length: Int,
    val hasLength: Boolean,
)
