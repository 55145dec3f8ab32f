/*
 * Forwards its context and three states unchanged to loadCaptainPlayers and adds no logic of its
 * own; it must run inside a coroutine.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.runtime.MutableState
import de.ixsatro.androidapp.data.model.GlsCaptainPlayer

internal suspend fun captainPlayersLoad(
    context: Context,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    players: MutableState<List<GlsCaptainPlayer>>,
) = loadCaptainPlayers(context, errorMessage, isLoading, players)
