package de.ixsatro.androidapp.push

import androidx.compose.runtime.mutableStateOf

/**
 * Leichtgewichtige In-Process-Signalstelle: eingehende `score_update`-Push-Nachrichten
 * erhöhen diesen Zähler, damit beobachtende Oberflächen Daten neu laden können.
 */
object ScoreUpdateBus {
    /**
     * Compose state, so composables that read updateCount recompose when it changes.
     */
    private val updateCountState = mutableStateOf(0)

    fun notifyUpdate() {
        updateCountState.value = updateCountState.value + 1
    }

    val updateCount: Int
        get() = updateCountState.value
}
