/*
 * Turns match-conflict discarding into a stateless object usable as a () -> Unit callback.
 */
package de.ixsatro.androidapp.ui.scoring

import de.ixsatro.androidapp.offline.OfflineSyncManager

object ResolveMatchConflictDiscardMineAction : () -> Unit {
    override fun invoke() {
        OfflineSyncManager.resolveCurrentMatchConflictDiscardMine()
    }
}
