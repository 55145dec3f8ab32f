/*
 * Exposes locked-notice dismissal as a stateless singleton usable wherever a no-argument callback
 * fits.
 */
package de.ixsatro.androidapp.ui.scoring

import de.ixsatro.androidapp.offline.OfflineSyncManager

/** Wraps [OfflineSyncManager.dismissLockedNotice]. */
object DismissLockedNoticeAction : () -> Unit {
    override fun invoke() {
        OfflineSyncManager.dismissLockedNotice()
    }
}
