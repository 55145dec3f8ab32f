package de.ixsatro.androidapp

import de.ixsatro.androidapp.scanning.ScannedSpectatorLink

/** Posts a scanned spectator link to [IncomingLinkBus]; does not navigate itself. */
internal object SpectatorLinkPostAction : (ScannedSpectatorLink) -> Unit {
    override fun invoke(scanned: ScannedSpectatorLink) {
        // Same effect as the IncomingLinkBus::postSpectatorLink reference used in QrScannerEntry.
        IncomingLinkBus.postSpectatorLink(scanned)
    }
}
