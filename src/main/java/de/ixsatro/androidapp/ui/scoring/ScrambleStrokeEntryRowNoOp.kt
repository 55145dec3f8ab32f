/*
 * Holds a private lambda, typed () -> Unit, whose body does nothing.
 */
package de.ixsatro.androidapp.ui.scoring

private val ScrambleStrokeEntryRowNoOp = { }
