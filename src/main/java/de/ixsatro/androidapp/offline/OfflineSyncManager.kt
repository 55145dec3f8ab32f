/*
 * Pushes score entries buffered offline for one tournament group to the server and holds
 * Compose-observable state about that process. flush reads OfflineScoreQueue, checks once whether
 * the tournament is locked, then sends each entry to one of three sync endpoints. A success
 * removes the entry, a conflict adds a presentation to conflictQueue or matchConflictQueue, and a
 * lock sets lockedNotice and stops the run. The UI works through the head of each conflict list,
 * and the resolve methods act only on that head: they either resend using the server's updated_at
 * or drop the local entry. Most paths end by recomputing pendingCount from the queue.
 */
package de.ixsatro.androidapp.offline

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import de.ixsatro.androidapp.data.model.GlsMatchSyncResult
import de.ixsatro.androidapp.data.model.GlsSyncResult
import de.ixsatro.androidapp.data.network.GlsApiClient

/**
 * Flusht die lokale Offline-Queue ([OfflineScoreQueue]) auf den Server.
 *
 * - Vor dem Übertragen wird geprüft, ob das Turnier gesperrt ist; dann bleibt die
 *   gesamte Queue unverändert und es wird nur ein Hinweis gesetzt.
 * - Konflikte (Server hat seit der Baseline einen anderen Wert gespeichert) werden
 *   in [conflictQueue] bzw. [matchConflictQueue] gesammelt statt überspielt.
 * - Konflikt-Auflösung: "Eigenes behalten" = erneuter Speicherversuch mit dem jetzt
 *   aktuellen Server-`updated_at` als neuer Baseline.
 */
object OfflineSyncManager {

    /**
     * Set only by flush and reset in its finally block, so a flush that ends early through any
     * return or exception still clears it.
     */
    var isSyncing by mutableStateOf(false)
        private set

    /**
     * Refreshed only when one of this object's methods calls refreshPendingCount, so queue changes
     * made elsewhere show up only after the next such call.
     */
    var pendingCount by mutableStateOf(0)
        private set

    /**
     * Null means no notice is shown. Set by the pre-flush lock check or by any Locked result, and
     * cleared only through dismissLockedNotice.
     */
    var lockedNotice by mutableStateOf<String?>(null)
        private set

    // Einzel- und Team-Scores.
    var conflictQueue by mutableStateOf<List<SyncConflictPresentation>>(emptyList())
        private set
    /**
     * Recomputed on every read, so dropping the head of conflictQueue immediately exposes the next
     * conflict to observers.
     */
    val currentConflict: SyncConflictPresentation? get() = conflictQueue.firstOrNull()

    // Matchplay.
    var matchConflictQueue by mutableStateOf<List<MatchSyncConflictPresentation>>(emptyList())
        private set
    val currentMatchConflict: MatchSyncConflictPresentation? get() = matchConflictQueue.firstOrNull()

    /**
     * Conflicted entries stay in OfflineScoreQueue until they are resolved, so they are still
     * included in this count.
     */
    fun refreshPendingCount(tournamentId: Int, groupId: Int) {
        pendingCount = OfflineScoreQueue.entries(tournamentId, groupId).size
    }

    fun dismissLockedNotice() {
        lockedNotice = null
    }

    /**
     * Der Sperr-Status wird anhand des Modus des ersten Eintrags abgefragt; welcher
     * Sync-Endpoint genutzt wird, wird pro Eintrag entschieden.
     */
    suspend fun flush(tournamentId: Int, groupId: Int, bearerToken: String, baseUrlString: String) {
        // A concurrent call returns at once instead of waiting, and pendingCount is not refreshed
        // on this path.
        if (isSyncing) return
        val queue = OfflineScoreQueue.entries(tournamentId, groupId)
        // The count is still refreshed here, so a stale non-zero count drops to 0 when there is
        // nothing to send.
        if (queue.isEmpty()) {
            refreshPendingCount(tournamentId, groupId)
            return
        }
        val client = GlsApiClient(baseUrlString = baseUrlString)
        isSyncing = true
        try {
            // Only the first entry picks the status endpoint. If its entry is matchplay, the
            // matchplay status endpoint is asked even when later entries are individual or team
            // scores.
            val firstEntry = queue.firstOrNull()
            val isMatchplay = firstEntry?.isMatchplay == true
            val isTeamFormat = firstEntry?.isTeamFormat == true

            // Vorab prüfen, ob das Turnier inzwischen gesperrt ist.
            val isLocked = try {
                when {
                    isMatchplay -> client.fetchSyncStatusMatchplay(bearerToken, tournamentId, groupId).locked
                    !isTeamFormat -> client.fetchSyncStatusIndividual(bearerToken, tournamentId, groupId).locked
                    else -> client.fetchSyncStatusTeam(bearerToken, tournamentId, groupId).locked
                }
            } catch (e: Exception) {
                // If the status check fails, the whole queue stays untouched. The finally block
                // still resets isSyncing and the count.
                return
            }
            if (isLocked) {
                // The return leaves every entry queued, so the user's input survives the lock.
                lockedNotice = "Dieses Turnier wurde zwischenzeitlich gesperrt. Deine gepufferten Eingaben konnten nicht übertragen werden und bleiben auf diesem Gerät gespeichert - bitte wende dich an den Turnierleiter."
                return
            }

            // Entries go out in ascending hole order. sortedBy is stable, so entries for the same
            // hole keep their queue order.
            for (entry in queue.sortedBy { it.holeNr }) {
                // An entry whose conflict still waits for the user's decision is not sent again.
                if (conflictQueue.any { it.entry.id == entry.id } || matchConflictQueue.any { it.entry.id == entry.id }) continue
                if (entry.isMatchplay) {
                    // A matchplay entry without a match result cannot be sent and is deleted from
                    // the queue for good.
                    val mr = entry.matchResult ?: run {
                        OfflineScoreQueue.remove(entry.id)
                        continue
                    }
                    val result = try {
                        client.syncSaveMatchResult(
                            bearerToken, entry.tournamentId, entry.groupId, entry.holeNr, mr, entry.baselineUpdatedAt
                        )
                    } catch (e: Exception) {
                        // An exception aborts the rest of the loop. Entries already sent stay
                        // removed, and the remaining ones wait for the next flush.
                        return
                    }
                    // Any result type other than the three handled leaves the entry queued without
                    // a conflict, so the next flush sends it again.
                    when (result) {
                        is GlsMatchSyncResult.Success -> OfflineScoreQueue.remove(entry.id)
                        is GlsMatchSyncResult.Conflict -> matchConflictQueue = matchConflictQueue + MatchSyncConflictPresentation(
                            entry, result.data.serverResult, result.data.serverUpdatedAt, result.data.serverEnteredByName
                        )
                        is GlsMatchSyncResult.Locked -> { lockedNotice = result.message; return }
                        else -> Unit
                    }
                } else if (entry.isTeamFormat) {
                    val result = try {
                        // Team scores are keyed by group rather than player, so no playerId check
                        // is needed on this branch.
                        client.syncSaveScrambleScore(
                            bearerToken, entry.tournamentId, entry.groupId, entry.holeNr,
                            entry.strokes, entry.baselineUpdatedAt, entry.isPickedUp
                        )
                    } catch (e: Exception) {
                        return
                    }
                    when (result) {
                        is GlsSyncResult.Success -> OfflineScoreQueue.remove(entry.id)
                        is GlsSyncResult.Conflict -> conflictQueue = conflictQueue + SyncConflictPresentation(
                            entry, result.data.serverStrokes, result.data.serverUpdatedAt, result.data.serverEnteredByName
                        )
                        is GlsSyncResult.Locked -> { lockedNotice = result.message; return }
                        else -> Unit
                    }
                } else {
                    // Individual scores need a player. An entry without one is deleted from the
                    // queue instead of being sent.
                    val playerId = entry.playerId ?: run {
                        OfflineScoreQueue.remove(entry.id)
                        continue
                    }
                    val result = try {
                        client.syncSaveScore(
                            bearerToken, entry.tournamentId, playerId, entry.holeNr,
                            entry.strokes, entry.baselineUpdatedAt, entry.isPickedUp
                        )
                    } catch (e: Exception) {
                        return
                    }
                    when (result) {
                        is GlsSyncResult.Success -> OfflineScoreQueue.remove(entry.id)
                        is GlsSyncResult.Conflict -> conflictQueue = conflictQueue + SyncConflictPresentation(
                            entry, result.data.serverStrokes, result.data.serverUpdatedAt, result.data.serverEnteredByName
                        )
                        is GlsSyncResult.Locked -> { lockedNotice = result.message; return }
                        else -> Unit
                    }
                }
            }
        } finally {
            // Runs for every exit from the try block, including the early returns after a lock or
            // a failed request.
            isSyncing = false
            refreshPendingCount(tournamentId, groupId)
        }
    }

    // ------------------------------------------------------------------
    // Konflikt-Auflösung
    // ------------------------------------------------------------------

    /**
     * "Eigenes behalten": erneuter Speicherversuch mit dem aktuellen Server-`updated_at`
     * als neue Baseline. Ein weiterer unmittelbarer Konflikt an derselben Stelle
     * (jemand anderes hat schon wieder geändert) wird direkt als NEUER Konflikt
     * vorgelegt, statt geschluckt zu werden.
     */
    suspend fun resolveCurrentConflictKeepMine(bearerToken: String, baseUrlString: String) {
        // Acts only on the head of the list, matching what currentConflict exposes to the UI.
        val presentation = conflictQueue.firstOrNull() ?: return
        val entry = presentation.entry
        val client = GlsApiClient(baseUrlString = baseUrlString)
        // The baseline sent is the server timestamp carried by the conflict, not the entry's
        // original baseline. This lets the server accept an overwrite of the value the user has
        // just seen.
        val result: GlsSyncResult = try {
            if (entry.isTeamFormat) {
                client.syncSaveScrambleScore(
                    bearerToken, entry.tournamentId, entry.groupId, entry.holeNr,
                    entry.strokes, presentation.serverUpdatedAt, entry.isPickedUp
                )
            } else {
                // Only the presentation is dropped here. The method returns before the final count
                // refresh.
                val playerId = entry.playerId ?: run {
                    conflictQueue = conflictQueue.drop(1)
                    return
                }
                client.syncSaveScore(
                    bearerToken, entry.tournamentId, playerId, entry.holeNr,
                    entry.strokes, presentation.serverUpdatedAt, entry.isPickedUp
                )
            }
        } catch (e: Exception) {
            // The conflict stays at the head of the list, so the user can try keeping their value
            // again later.
            refreshPendingCount(entry.tournamentId, entry.groupId)
            return
        }
        // Fehler beim Verarbeiten des Ergebnisses werden ignoriert; der Zähler wird trotzdem aktualisiert.
        try {
            when (result) {
                is GlsSyncResult.Success -> {
                    OfflineScoreQueue.remove(entry.id)
                    conflictQueue = conflictQueue.drop(1)
                }
                is GlsSyncResult.Conflict -> {
                    // Direkt neuen Konflikt vorlegen (weitere Änderung dazwischen gekommen).
                    OfflineScoreQueue.updateBaseline(entry.id, result.data.serverUpdatedAt)
                    // The head is replaced in place, so the same entry is shown again with the
                    // newer server values. Its stored baseline was already moved forward on the
                    // line before.
                    conflictQueue = listOf(
                        SyncConflictPresentation(
                            entry, result.data.serverStrokes, result.data.serverUpdatedAt, result.data.serverEnteredByName
                        )
                    ) + conflictQueue.drop(1)
                }
                is GlsSyncResult.Locked -> {
                    // Only the presentation is removed. The entry itself is not deleted from
                    // OfflineScoreQueue.
                    lockedNotice = result.message
                    conflictQueue = conflictQueue.drop(1)
                }
                else -> Unit
            }
        } catch (e: Exception) {
        }
        // The count is refreshed for the entry's own tournament and group, which are taken from
        // the entry rather than from the flush arguments.
        refreshPendingCount(entry.tournamentId, entry.groupId)
    }

    /** Eigenes Ergebnis aus der Queue verwerfen, Server-Wert bleibt. */
    fun resolveCurrentConflictDiscardMine() {
        val presentation = conflictQueue.firstOrNull() ?: return
        // Deleting the local entry leaves the server value as the one that stands.
        OfflineScoreQueue.remove(presentation.entry.id)
        conflictQueue = conflictQueue.drop(1)
        refreshPendingCount(presentation.entry.tournamentId, presentation.entry.groupId)
    }

    /** Matchplay-Gegenstück zu [resolveCurrentConflictKeepMine]. */
    suspend fun resolveCurrentMatchConflictKeepMine(bearerToken: String, baseUrlString: String) {
        val presentation = matchConflictQueue.firstOrNull() ?: return
        val entry = presentation.entry
        // A matchplay entry without a match result cannot be resent, so only its presentation is
        // dropped and the method returns.
        val mr = entry.matchResult ?: run {
            matchConflictQueue = matchConflictQueue.drop(1)
            return
        }
        val client = GlsApiClient(baseUrlString = baseUrlString)
        val result: GlsMatchSyncResult = try {
            // As with scores, the server's updated_at from the conflict is used as the baseline
            // for the retry.
            client.syncSaveMatchResult(
                bearerToken, entry.tournamentId, entry.groupId, entry.holeNr, mr, presentation.serverUpdatedAt
            )
        } catch (e: Exception) {
            refreshPendingCount(entry.tournamentId, entry.groupId)
            return
        }
        // Fehler beim Verarbeiten des Ergebnisses werden ignoriert; der Zähler wird trotzdem aktualisiert.
        try {
            when (result) {
                is GlsMatchSyncResult.Success -> {
                    OfflineScoreQueue.remove(entry.id)
                    matchConflictQueue = matchConflictQueue.drop(1)
                }
                is GlsMatchSyncResult.Conflict -> {
                    // The new server timestamp is persisted before the fresh conflict replaces the
                    // head, so the next retry uses it as the baseline.
                    OfflineScoreQueue.updateBaseline(entry.id, result.data.serverUpdatedAt)
                    matchConflictQueue = listOf(
                        MatchSyncConflictPresentation(
                            entry, result.data.serverResult, result.data.serverUpdatedAt, result.data.serverEnteredByName
                        )
                    ) + matchConflictQueue.drop(1)
                }
                is GlsMatchSyncResult.Locked -> {
                    // The lock message is shown and the presentation is dropped. The queue entry
                    // is kept.
                    lockedNotice = result.message
                    matchConflictQueue = matchConflictQueue.drop(1)
                }
                else -> Unit
            }
        } catch (e: Exception) {
        }
        refreshPendingCount(entry.tournamentId, entry.groupId)
    }

    /**
     * Matchplay counterpart of resolveCurrentConflictDiscardMine. It removes the local entry and
     * the head presentation, then refreshes the count for the entry's group.
     */
    fun resolveCurrentMatchConflictDiscardMine() {
        val presentation = matchConflictQueue.firstOrNull() ?: return
        OfflineScoreQueue.remove(presentation.entry.id)
        matchConflictQueue = matchConflictQueue.drop(1)
        refreshPendingCount(presentation.entry.tournamentId, presentation.entry.groupId)
    }
}
