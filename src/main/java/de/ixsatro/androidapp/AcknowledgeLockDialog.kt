package de.ixsatro.androidapp

import de.ixsatro.androidapp.push.TournamentLockMonitor

/**
 * Stateless callback; every call acknowledges the lock notice through TournamentLockMonitor.
 * OK and outside dismiss of the lock dialog in GlsNavHost.
 */
internal object AcknowledgeLockDialog : () -> Unit {

    override operator fun invoke() {
        TournamentLockMonitor.acknowledgeLockNotice()
    }
}
