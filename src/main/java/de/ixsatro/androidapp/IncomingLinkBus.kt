package de.ixsatro.androidapp

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import de.ixsatro.androidapp.scanning.QrCodeParser
import de.ixsatro.androidapp.scanning.ScannedSpectatorLink
import de.ixsatro.androidapp.scanning.ScannedTournament

/**
 * Verarbeitet eingehende Links (sowohl per QR-Scan als auch per App-Link-Tap).
 * Hält den zuletzt erkannten Turnier-Link in [pendingLink], bis ihn die UI
 * konsumiert — oder einen Zuschauer-Link in [pendingSpectatorLink].
 */
object IncomingLinkBus {
    /**
     * Compose state, so readers recompose when a link arrives. Only this object's functions can
     * change it.
     */
    var pendingLink: ScannedTournament? by mutableStateOf(null)
        private set

    var pendingSpectatorLink: ScannedSpectatorLink? by mutableStateOf(null)
        private set

    fun handle(rawUrl: String) {
        val parsed = QrCodeParser.parse(rawUrl)
        // Tournament links take precedence. A URL both parsers accept sets only pendingLink, and
        // an unrecognised URL leaves both pending values as they were.
        if (parsed != null) {
            pendingLink = parsed
            return
        }
        QrCodeParser.parseSpectatorLink(rawUrl)?.let { pendingSpectatorLink = it }
    }

    /** Leitet einen bereits erkannten Zuschauer-Link direkt weiter. */
    fun postSpectatorLink(link: ScannedSpectatorLink) {
        pendingSpectatorLink = link
    }

    fun consume() {
        pendingLink = null
    }

    fun consumeSpectator() {
        pendingSpectatorLink = null
    }
}
