/*
 * Turns a save click into a coroutine that runs saveRenamePlayer, handing over the player, both
 * callbacks and every shared state holder unchanged.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context

import androidx.compose.runtime.MutableState

import de.ixsatro.androidapp.data.model.GlsCaptainPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RenamePlayerSaveAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val player: GlsCaptainPlayer,
    private val onSaved: () -> Unit,
    private val onDone: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>
) : Function0<Unit> {

    override fun invoke() {
        // launch returns at once, so invoke never blocks the click handler; whether an unfinished
        // save is cancelled depends on the lifetime of the supplied scope.
        scope.launch { saveRenamePlayer(context, player, onSaved, onDone, isSaving, errorMessage, firstName, lastName) }
    }
}
