/*
 * Exposes discarding the local side of the current conflict as a stateless, no-argument singleton
 * function value.
 */
package de.ixsatro.androidapp.ui.scoring

import de.ixsatro.androidapp.offline.OfflineSyncManager

/** Wraps [OfflineSyncManager.resolveCurrentConflictDiscardMine]. */
object ResolveConflictDiscardMineAction : () -> Unit {
    override fun invoke() {
        OfflineSyncManager.resolveCurrentConflictDiscardMine()
    }
}
