/*
 * Runs the player's scoring screen and the writes behind it. The remembered `scorecard` state is
 * the hub: a five-second poll, score pushes, the retry button and each offline flush all reload
 * it, and every write reads its ids and timestamps and updates it. Each write goes through
 * `writeOrQueue`. Without network, its offline step queues the item in `OfflineScoreQueue` and
 * patches the card optimistically. With network, the shared write from AdminScoringScreen.kt runs
 * with that step passed along. Sync conflicts, a tournament lock and the offline info sheet are
 * drawn over the scaffold from `OfflineSyncManager` state.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GLS_TEAM_SCORE_FORMATS
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.offline.MatchSyncConflictSheet
import de.ixsatro.androidapp.offline.OfflineInfoSheet
import de.ixsatro.androidapp.offline.OfflineScoreQueue
import de.ixsatro.androidapp.offline.OfflineSyncManager
import de.ixsatro.androidapp.offline.SyncConflictSheet
import de.ixsatro.androidapp.push.ScoreUpdateBus
import de.ixsatro.androidapp.util.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.LocalTime

/**
 * The player's scoring screen: the scorecard of the session's own group, entered hole by hole.
 * Writes that cannot reach the server wait in the offline queue, which is sent when the screen
 * opens and whenever the network comes back; conflicts and a lock found then show here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScoringScreen(
    onOpenTournament: (GlsTournamentSummary) -> Unit,
    onOpenEvent: (GlsEvent) -> Unit,
    onOpenEscorecard: (GlsScorecard) -> Unit,
    onOpenMatchplayScorecard: (GlsScorecard) -> Unit,
    onOpenScrambleScorecard: (GlsScorecard) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first successful load, or after a failed one; the `when` below picks the
    // spinner, the card or the error panel from this and `isLoading`.
    val scorecard = remember { mutableStateOf<GlsScorecard?>(null) }
    // Starts at hole 1. Match and scramble writes receive this holder and read the hole when they
    // run.
    val currentHole = remember { mutableStateOf(1) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val saveErrorMessage = remember { mutableStateOf<String?>(null) }
    // Refreshed every 15 seconds by the effect below, so time-dependent parts of the content
    // recompose without a reload.
    var now by remember { mutableStateOf(LocalTime.now()) }
    // Starts at 1f and is handed to the load, which animates it. Its current value goes to the
    // content on each recomposition.
    val blinkAnim = remember { Animatable(1f) }
    var showOfflineInfo by remember { mutableStateOf(false) }
    // Rebuilt on every recomposition, but it only wraps the remembered states and the scope, so
    // every instance acts on the same state.
    val load = LoadScoringAction(context, scope, errorMessage, isLoading, scorecard, currentHole, blinkAnim)

    // Keyed on Unit, so it starts once and polls every 5,000 ms for as long as the screen stays
    // composed.
    LaunchedEffect(Unit) { LivePoll.run(5_000L) { load() } }

    // Keyed on the bus counter, so each increment cancels the previous run and starts a new one.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // The initial value 0 loads nothing; only a received update triggers a load.
        if (ScoreUpdateBus.updateCount > 0) load()
    }

    LaunchedEffect(Unit) {
        // Runs until the screen leaves composition, which cancels the delay.
        while (true) { delay(15_000); now = LocalTime.now() }
    }

    // Sends the offline queue once the group is known (the screen opened) and again whenever the
    // network comes back; the card is reloaded afterwards to show what the server kept.
    val group = scorecard.value?.let { it.tournament.id to it.group.id }
    // The key is a Pair of ids, compared by equality. A reload that returns the same tournament
    // and group does not restart this effect, so the load after a flush cannot loop back into
    // another flush.
    LaunchedEffect(group, NetworkMonitor.isConnected) {
        // No card loaded yet means there is no queue to address, so nothing runs.
        val (tournamentId, groupId) = group ?: return@LaunchedEffect
        // Without a bearer token, neither the flush nor the pending recount runs.
        val bearer = AuthSession.bearerToken(context) ?: return@LaunchedEffect
        if (NetworkMonitor.isConnected) {
            OfflineSyncManager.flush(tournamentId, groupId, bearer, AuthSession.baseUrlString)
            load()
        } else {
            // Offline, only the pending count is refreshed, so the info sheet shows how many
            // writes are waiting.
            OfflineSyncManager.refreshPendingCount(tournamentId, groupId)
        }
    }

    // The title reads the same `scorecard` state, so it updates with every load and optimistic
    // patch.
    Scaffold(topBar = { TopAppBar(title = { ScoringTitle(scorecard) }) }) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            val sc = scorecard.value
            when {
                // The spinner shows only while no card exists; during later reloads the loaded
                // card stays on screen.
                isLoading.value && sc == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                // The arguments are positional and must keep `ScoringContent`'s parameter order.
                // Each callback launches in the screen's scope, so pending writes are cancelled
                // when the screen leaves composition.
                sc != null -> {
                    ScoringContent(
                        sc,
                        currentHole.value,
                        SetCurrentHole(currentHole),
                        blinkAnim.value,
                        now,
                        saveErrorMessage.value,
                        ClearSaveError(saveErrorMessage),
                        { scope.launch { openTournament(sc, saveErrorMessage, onOpenTournament) } },
                        { scope.launch { openEvent(sc, saveErrorMessage, onOpenEvent) } },
                        { onOpenEscorecard(sc) },
                        { onOpenMatchplayScorecard(sc) },
                        { onOpenScrambleScorecard(sc) },
                        { playerId, hole, strokes -> scope.launch { save(context, scorecard, saveErrorMessage, playerId, hole, strokes) } },
                        { playerId, hole -> scope.launch { ScoringPickupScoreAction(playerId, hole, context, saveErrorMessage, scorecard)(this) } },
                        { playerId, hole -> scope.launch { ScoringClearScoreAction(playerId, hole, context, saveErrorMessage, scorecard)(this) } },
                        { result -> scope.launch { ScoringSaveMatchAction(result, context, scorecard, saveErrorMessage, currentHole)(this) } },
                        { strokes -> scope.launch { SaveScrambleAction(strokes, context, scorecard, saveErrorMessage, currentHole)(this) } },
                        { scope.launch { pickupScramble(context, saveErrorMessage, scorecard, currentHole) } },
                        { scope.launch { load() } },
                        { showOfflineInfo = true },
                    )
                }
                else -> {
                    // Reached when no card exists and nothing is loading, for example after a
                    // failed first load.
                    Column(modifier = Modifier.fillMaxSize().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                        Icon(Icons.Filled.Warning, null, modifier = Modifier.size(40.dp)); Spacer(modifier = Modifier.height(12.dp))
                        // `errorMessage` can be null here, which shows an empty text above the
                        // retry button.
                        Text(errorMessage.value ?: "", textAlign = TextAlign.Center); Spacer(modifier = Modifier.height(12.dp))
                        // Retries with the same load the poll uses.
                        TextButton(onClick = { scope.launch { load() } }) { Text("Erneut versuchen") }
                    }
                }
            }
        }
    }

    // --- Offline-Sync: Konflikte, Sperre, Info ---
    OfflineSyncManager.currentConflict?.let { conflict ->
        SyncConflictSheet(
            conflict = conflict,
            onKeepMine = { AuthSession.bearerToken(context)?.let { token -> scope.launch { ResolveConflictKeepMineAction(token)(this) } } },
            onDiscardMine = ResolveConflictDiscardMineAction,
        )
    }
    // Score and match conflicts are read separately, so both sheets can be composed at the same
    // time.
    OfflineSyncManager.currentMatchConflict?.let { conflict ->
        MatchSyncConflictSheet(
            conflict = conflict,
            onKeepMine = { AuthSession.bearerToken(context)?.let { token -> scope.launch { ResolveMatchConflictKeepMineAction(token)(this) } } },
            onDiscardMine = ResolveMatchConflictDiscardMineAction,
        )
    }
    // The same action handles both the outside dismiss and the OK button.
    OfflineSyncManager.lockedNotice?.let { notice ->
        AlertDialog(
            onDismissRequest = DismissLockedNoticeAction,
            confirmButton = { TextButton(onClick = DismissLockedNoticeAction) { Text("OK") } },
            title = { Text("Turnier gesperrt") },
            text = { Text(notice) },
        )
    }
    // Pending count and syncing flag are read from `OfflineSyncManager` on each recomposition, so
    // the open sheet follows a running flush.
    if (showOfflineInfo) {
        OfflineInfoSheet(
            pendingCount = OfflineSyncManager.pendingCount,
            isSyncing = OfflineSyncManager.isSyncing,
            onDismiss = { showOfflineInfo = false },
        )
    }
}

// The dashboards need the tournament and event as the lists give them; the scorecard carries
// only their ids.

private suspend fun openTournament(sc: GlsScorecard, saveErrorMessage: MutableState<String?>, onOpen: (GlsTournamentSummary) -> Unit) {
    try {
        // Fetches the whole list and picks the entry with the card's id. With no match, `onOpen`
        // is simply not called. A failure without a message falls back to the German text.
        GlsApiClient(AuthSession.baseUrlString).fetchTournaments().firstOrNull { it.id == sc.tournament.id }?.let(onOpen)
    } catch (e: Exception) { saveErrorMessage.value = e.message ?: "Turnier konnte nicht geladen werden." }
}

private suspend fun openEvent(sc: GlsScorecard, saveErrorMessage: MutableState<String?>, onOpen: (GlsEvent) -> Unit) {
    // A tournament without an event id opens nothing and makes no request.
    val eventId = sc.tournament.eventId ?: return
    try {
        GlsApiClient(AuthSession.baseUrlString).fetchEvents().firstOrNull { it.id == eventId }?.let(onOpen)
    } catch (e: Exception) { saveErrorMessage.value = e.message ?: "Event konnte nicht geladen werden." }
}

// The player's writes: the shared writes of AdminScoringScreen.kt with the session's server and
// the scorecard's ids. Each passes an offline step that queues the write and shows it on the
// card; without network it runs at once.

/** The scoring screen's load: the session's tournament, the token's own group. */
internal suspend fun scoringScreenLoad(
    context: Context,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    scorecard: MutableState<GlsScorecard?>,
    currentHole: MutableState<Int>,
    blinkAnim: Animatable<Float, AnimationVector1D>,
): Boolean {
    // Without a tournament id in the session, the error panel gets this message and the load
    // reports false.
    val tournamentId = AuthSession.tournamentId ?: run { errorMessage.value = "Keine gültige Sitzung."; return false }
    return adminScoringScreenLoad(context, AuthSession.baseUrlString, tournamentId, null, scope, errorMessage, isLoading, scorecard, currentHole, blinkAnim)
}

/**
 * Builds one queue item. The team flag comes from `GLS_TEAM_SCORE_FORMATS`, and the match flag
 * holds only for the format "matchplay".
 */
private fun queueOffline(
    sc: GlsScorecard, playerId: Int?, holeNr: Int, strokes: Int, matchResult: String?, isPickedUp: Boolean,
    baselineUpdatedAt: String?, displayLabel: String,
) {
    OfflineScoreQueue.enqueue(
        sc.tournament.id, sc.group.id, playerId, holeNr, strokes, sc.format in GLS_TEAM_SCORE_FORMATS,
        matchResult, sc.format == "matchplay", isPickedUp, baselineUpdatedAt, displayLabel,
    )
    // Recounted right away, so the pending badge includes this item without waiting for the next
    // network change.
    OfflineSyncManager.refreshPendingCount(sc.tournament.id, sc.group.id)
}

/** Runs [write] with [offline], or [offline] alone when the device has no network. */
private suspend fun writeOrQueue(saveErrorMessage: MutableState<String?>, offline: (() -> Unit)?, write: suspend ((() -> Unit)?) -> Unit) {
    // A null `offline` (a clear) always goes online. Offline with a step: the step runs and any
    // earlier save error is cleared. Otherwise `write` receives the step as its argument.
    if (offline != null && !NetworkMonitor.isConnected) { offline(); saveErrorMessage.value = null } else write(offline)
}

/**
 * Falls back to "Spieler" when `members` is null or has no such id, giving for example "Spieler -
 * Loch 3".
 */
private fun playerLabel(sc: GlsScorecard, playerId: Int, holeNr: Int): String =
    "${sc.members?.firstOrNull { it.id == playerId }?.displayName ?: "Spieler"} - Loch $holeNr"

internal suspend fun save(
    context: Context, scorecard: MutableState<GlsScorecard?>, saveErrorMessage: MutableState<String?>,
    playerId: Int, holeNr: Int, strokes: Int,
) {
    val sc = scorecard.value ?: return
    // The baseline is `scoreTimestamps[player][hole]`, keyed by strings; player 12 on hole 3 reads
    // ["12"]["3"], or null when never saved. The patch reads `scorecard.value` again rather than
    // `sc`, so a step run after a reload updates the newer card.
    writeOrQueue(saveErrorMessage, {
        queueOffline(sc, playerId, holeNr, strokes, null, false, sc.scoreTimestamps?.get("$playerId")?.get("$holeNr"), playerLabel(sc, playerId, holeNr))
        scorecard.value = scorecard.value?.let { applyOptimisticScore(it, holeNr, playerId, strokes, false) }
    }) { save(context, AuthSession.baseUrlString, sc.tournament.id, saveErrorMessage, scorecard, playerId, holeNr, strokes, it) }
}

/**
 * A pickup is queued and patched as 0 strokes with the picked-up flag set.
 */
internal suspend fun scoringScreenPickupScore(
    context: Context, saveErrorMessage: MutableState<String?>, scorecard: MutableState<GlsScorecard?>, playerId: Int, holeNr: Int,
) {
    val sc = scorecard.value ?: return
    writeOrQueue(saveErrorMessage, {
        queueOffline(sc, playerId, holeNr, 0, null, true, sc.scoreTimestamps?.get("$playerId")?.get("$holeNr"), playerLabel(sc, playerId, holeNr))
        scorecard.value = scorecard.value?.let { applyOptimisticScore(it, holeNr, playerId, 0, true) }
    }) { pickupScore(context, AuthSession.baseUrlString, sc.tournament.id, saveErrorMessage, scorecard, playerId, holeNr, it) }
}

/** A clear has no offline form: the sync endpoints only save. */
internal suspend fun scoringScreenClearScore(
    context: Context, saveErrorMessage: MutableState<String?>, scorecard: MutableState<GlsScorecard?>, playerId: Int, holeNr: Int,
) {
    // Skips `writeOrQueue`, so a clear without network goes straight to the request.
    val sc = scorecard.value ?: return
    clearScore(context, AuthSession.baseUrlString, sc.tournament.id, saveErrorMessage, scorecard, playerId, holeNr)
}

internal suspend fun scoringScreenSaveMatch(
    context: Context, scorecard: MutableState<GlsScorecard?>, saveErrorMessage: MutableState<String?>,
    currentHole: MutableState<Int>, result: String?,
) {
    val sc = scorecard.value ?: return
    // The hole is captured now, so the queued item and the patch keep this hole even if the user
    // moves on before the step runs. The online write gets the holder itself.
    val hole = currentHole.value
    // A null result clears the hole and has no offline step, so `writeOrQueue` always tries the
    // network for it.
    val offline: (() -> Unit)? = if (result == null) null else {
        {
            // Match results have no player id. Their baseline is `matchResultTimestamps` for the
            // hole alone.
            queueOffline(sc, null, hole, 0, result, false, sc.matchResultTimestamps?.get("$hole"), "Matchplay - Loch $hole")
            scorecard.value = scorecard.value?.let { applyOptimisticMatchResult(it, hole, result) }
        }
    }
    writeOrQueue(saveErrorMessage, offline) { saveMatch(context, AuthSession.baseUrlString, sc.tournament.id, sc.group.id, saveErrorMessage, currentHole, scorecard, result, it) }
}

internal suspend fun scoringScreenSaveScramble(
    context: Context, scorecard: MutableState<GlsScorecard?>, saveErrorMessage: MutableState<String?>,
    currentHole: MutableState<Int>, strokes: Int?,
) {
    val sc = scorecard.value ?: return
    val hole = currentHole.value
    // As with match results, null strokes means a clear and gets no offline step.
    val offline: (() -> Unit)? = if (strokes == null) null else {
        {
            // Scramble items are labelled with the group name instead of a player.
            queueOffline(sc, null, hole, strokes, null, false, sc.scrambleScoreTimestamps?.get("$hole"), "${sc.group.name} - Loch $hole")
            scorecard.value = scorecard.value?.let { applyOptimisticScrambleScore(it, hole, strokes, null, false) }
        }
    }
    writeOrQueue(saveErrorMessage, offline) { saveScramble(context, AuthSession.baseUrlString, sc.tournament.id, sc.group.id, saveErrorMessage, currentHole, scorecard, strokes, it) }
}

/**
 * This four-parameter version queues or sends; the trailing call goes to the shared overload with
 * the base URL and ids.
 */
internal suspend fun pickupScramble(
    context: Context, saveErrorMessage: MutableState<String?>, scorecard: MutableState<GlsScorecard?>, currentHole: MutableState<Int>,
) {
    val sc = scorecard.value ?: return
    val hole = currentHole.value
    writeOrQueue(saveErrorMessage, {
        // Picked up with 0 strokes, using the scramble timestamp of the captured hole as its
        // baseline.
        queueOffline(sc, null, hole, 0, null, true, sc.scrambleScoreTimestamps?.get("$hole"), "${sc.group.name} - Loch $hole")
        scorecard.value = scorecard.value?.let { applyOptimisticScrambleScore(it, hole, 0, null, true) }
    }) { pickupScramble(context, AuthSession.baseUrlString, sc.tournament.id, sc.group.id, saveErrorMessage, currentHole, scorecard, it) }
}
