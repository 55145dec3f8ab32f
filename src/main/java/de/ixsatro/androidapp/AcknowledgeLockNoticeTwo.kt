package de.ixsatro.androidapp

import de.ixsatro.androidapp.push.TournamentLockMonitor

/**
 * Does the same as AcknowledgeLockNoticeOne: each call runs
 * TournamentLockMonitor.acknowledgeLockNotice().
 */
private object AcknowledgeLockNoticeTwo : () -> Unit {

    override operator fun invoke() {
        TournamentLockMonitor.acknowledgeLockNotice()
    }
}
