package de.ixsatro.androidapp

import de.ixsatro.androidapp.push.TournamentLockMonitor

/**
 * Stateless callback; every call acknowledges the lock notice through TournamentLockMonitor.
 */
private object AcknowledgeLockNoticeOne : () -> Unit {

    override operator fun invoke() {
        TournamentLockMonitor.acknowledgeLockNotice()
    }
}
