package de.ixsatro.androidapp

import de.ixsatro.androidapp.push.TournamentLockMonitor

/**
 * Does the same as AcknowledgeLockDialog: each call runs
 * TournamentLockMonitor.acknowledgeLockNotice(). OK and outside dismiss of the forced-logout dialog.
 */
internal object AcknowledgeForcedLogoutDialog : () -> Unit {

    override operator fun invoke() {
        TournamentLockMonitor.acknowledgeLockNotice()
    }
}
