package de.ixsatro.androidapp.ui.scoring

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.offline.OfflineSyncManager

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine action that keeps the local version of the current conflict.
 * Needs [bearerToken]; the base URL is read inline.
 */
class ResolveConflictKeepMineAction(
    private val bearerToken: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // AuthSession.baseUrlString is read on every call, while bearerToken stays as captured at
        // construction.
        OfflineSyncManager.resolveCurrentConflictKeepMine(bearerToken, AuthSession.baseUrlString)
    }
}
