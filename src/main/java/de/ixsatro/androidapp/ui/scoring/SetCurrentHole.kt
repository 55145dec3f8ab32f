/*
 * Function object that writes the given hole number into the shared current hole state.
 */
package de.ixsatro.androidapp.ui.scoring

import androidx.compose.runtime.MutableState

/** Sets the current hole. */
internal class SetCurrentHole(
    private val currentHole: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(hole: Int) { currentHole.value = hole }
}
