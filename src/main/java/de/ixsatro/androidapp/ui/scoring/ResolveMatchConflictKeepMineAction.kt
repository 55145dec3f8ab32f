package de.ixsatro.androidapp.ui.scoring

import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.offline.OfflineSyncManager

import kotlinx.coroutines.CoroutineScope

/** Coroutine action that keeps the local version of the current match conflict. */
class ResolveMatchConflictKeepMineAction(
    private val bearerToken: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The base URL is read when this runs, and the token is the one captured at construction.
        OfflineSyncManager.resolveCurrentMatchConflictKeepMine(bearerToken, AuthSession.baseUrlString)
    }
}
