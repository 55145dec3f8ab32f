/*
 * Shows the hole-by-hole score entry for one captain match pairing and sends each change to the
 * server through GlsApiClient. The composable keeps its state in remembered MutableState holders
 * and hands the holders, not their values, to the top-level suspend functions saveHoleResult,
 * clearHoleResult and toggleLock. Those functions call the API, write the outcome back into the
 * holders and then await onChanged. A local refresh fetches the team's captain matches again and
 * copies results and locked from the matching entry. It runs inside LivePoll and whenever
 * ScoreUpdateBus.updateCount changes. While the report preview flag is set, the preview replaces
 * the whole screen until its onDone clears the flag.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import de.ixsatro.androidapp.ui.dashboard.MatchplayScorecardPdfPreviewScreen
import kotlinx.coroutines.launch

/**
 * Loch-für-Loch-Eingabe einer Captain-Begegnung: Loch-Navigation mit
 * Sperr-Banner, Ergebnis-Buttons, Löschen und Sperren/Entsperren.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CaptainMatchDetailScreen(
    match: GlsCaptainMatch,
    onChanged: suspend () -> Unit,
    onBack: () -> Unit,
) {
    // The Android context is only used to look up the bearer token in AuthSession, both here and
    // in the action functions.
    val context = LocalContext.current
    // Coroutines launched from this scope belong to the composition, so pending saves or lock
    // toggles are cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()

    // Berichtsvorschau für diese Begegnung.
    var showPdfPreview by remember { mutableStateOf(false) }

    // The start hole is clamped into 1..holeCount: with holeCount 18, a startHole of 0 becomes 1
    // and 20 becomes 18. coerceIn throws if holeCount is below 1, so a match needs at least one
    // hole.
    val currentHoleState = remember { mutableStateOf(match.startHole.coerceIn(1, match.holeCount)) }
    // The holder is kept apart from the delegated var so that saveHoleResult and clearHoleResult
    // can read the hole number themselves when they run.
    var currentHole by currentHoleState
    // Seeded once from the initial match because remember has no key. Later values arrive only
    // through refresh, saveHoleResult, clearHoleResult and toggleLock.
    val resultsState = remember { mutableStateOf(match.results) }
    var results by resultsState
    val lockedState = remember { mutableStateOf(match.locked) }
    var locked by lockedState
    // Only toggleLock writes this flag; here it disables the lock button and switches its label.
    val isTogglingLockState = remember { mutableStateOf(false) }
    val isTogglingLock by isTogglingLockState
    // The three actions write failure text here; refresh failures are not reported through it.
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val errorMessage by errorMessageState

    // Returns false when team id or token is missing or the request throws, and true otherwise. It
    // still returns true when no entry matches the same groupId and tournamentId, and in that case
    // local state is left unchanged.
    suspend fun refresh(): Boolean {
        val teamId = AuthSession.teamId
        val token = AuthSession.bearerToken(context)
        if (teamId == null || token == null) return false
        return try {
            // A new client is built for every call from the current AuthSession base URL, so
            // refresh, save, clear and toggle all follow it.
            val updated = GlsApiClient(AuthSession.baseUrlString).fetchCaptainMatches(token, teamId)
                .firstOrNull { it.groupId == match.groupId && it.tournamentId == match.tournamentId }
            if (updated != null) {
                results = updated.results
                locked = updated.locked
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    // Periodisches Nachladen der Begegnung.
    LaunchedEffect(match.groupId, match.tournamentId) {
        // The effect is keyed on the match identity, so it restarts if another pairing is passed
        // in and stops when the screen leaves composition.
        LivePoll.run { refresh() }
    }

    // Nachladen bei eingehenden Score-Updates.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // This also runs on first composition, where a count of 0 skips the refresh. Each later
        // increment, such as 0 to 1, reloads once.
        if (ScoreUpdateBus.updateCount > 0) refresh()
    }

    // The early return sits below every remember call, so the current hole, results and lock state
    // survive opening and closing the preview.
    if (showPdfPreview) {
        MatchplayScorecardPdfPreviewScreen(
            tournamentId = match.tournamentId,
            groupId = match.groupId,
            onDone = { showPdfPreview = false },
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("${match.sideAName} vs ${match.sideBName}") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
                actions = {
                    IconButton(onClick = { showPdfPreview = true }) {
                        Icon(Icons.Default.Email, contentDescription = "Berichtsvorschau")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // --- Sperr-Banner ---
            if (locked) {
                // The banner is only informational; the result, delete and lock buttons stay
                // enabled while locked is true.
                Text(
                    text = "Turnier gesperrt - du kannst als Kapitän trotzdem weiter erfassen.",
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF57C00))
                        .padding(8.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                )
            }

            if (errorMessage != null) {
                // Shows the most recent failure message from saveHoleResult, clearHoleResult or
                // toggleLock.
                Text(
                    text = errorMessage!!,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = Color.Red,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // --- Loch-Navigation ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The button is disabled at hole 1, and the guard in onClick keeps the same lower
                // bound.
                IconButton(
                    onClick = { if (currentHole > 1) currentHole -= 1 },
                    enabled = currentHole > 1,
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Vorheriges Loch")
                }

                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "Loch $currentHole",
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    )
                    // Hole metadata is keyed by the hole number as a string, for example "7". If a
                    // hole has no entry, the par and index line is left out.
                    val info = match.holes[currentHole.toString()]
                    if (info != null) {
                        Text(
                            "Par ${info.par} · Index ${info.strokeIndex}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // The upper bound mirrors the lower one: the last reachable hole is holeCount.
                IconButton(
                    onClick = {
                        if (currentHole < match.holeCount) currentHole += 1
                    },
                    enabled = currentHole < match.holeCount,
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Nächstes Loch")
                }
            }

            // --- Seitennamen ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(match.sideAName, style = MaterialTheme.typography.titleMedium)
                Text(
                    "vs",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(match.sideBName, style = MaterialTheme.typography.titleMedium)
            }

            Spacer(Modifier.height(16.dp))

            // --- Drei Ergebnis-Buttons ---
            val existingResult = results[currentHole.toString()]

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button launches its own coroutine, so taps made before a request finishes
                // send requests of their own.
                ResultButton(
                    title = match.sideAName,
                    isSelected = existingResult == "a",
                    modifier = Modifier.weight(1f),
                    onClick = {
                        scope.launch {
                            // The holders are passed as they are, so the function reads
                            // currentHoleState.value itself instead of getting a value captured at
                            // tap time.
                            saveHoleResult(context, match, onChanged, currentHoleState, resultsState, errorMessageState, "a")
                        }
                    },
                )
                ResultButton(
                    title = "Geteilt",
                    isSelected = existingResult == "halved",
                    modifier = Modifier.weight(1f),
                    onClick = {
                        scope.launch {
                            saveHoleResult(context, match, onChanged, currentHoleState, resultsState, errorMessageState, "halved")
                        }
                    },
                )
                ResultButton(
                    title = match.sideBName,
                    isSelected = existingResult == "b",
                    modifier = Modifier.weight(1f),
                    onClick = {
                        scope.launch {
                            saveHoleResult(context, match, onChanged, currentHoleState, resultsState, errorMessageState, "b")
                        }
                    },
                )
            }

            // Löschen-Button nur wenn ein Ergebnis vorhanden ist
            if (existingResult != null) {
                Spacer(Modifier.height(12.dp))
                // Clearing removes the key for the current hole on the server and locally, after
                // which existingResult is null and this button disappears.
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            clearHoleResult(context, match, onChanged, currentHoleState, resultsState, errorMessageState)
                        }
                    },
                    modifier = Modifier.padding(horizontal = 16.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.Red),
                ) {
                    Text("Ergebnis löschen")
                }
            }

            // The weighted spacer takes the free height and pushes the lock button to the bottom
            // of the column.
            Spacer(Modifier.weight(1f))

            // --- Sperren/Entsperren-Button ---
            OutlinedButton(
                onClick = {
                    scope.launch {
                        // toggleLock sends the opposite of the current lockedState and flips it
                        // locally only after the call succeeds.
                        toggleLock(context, match, onChanged, isTogglingLockState, lockedState, errorMessageState)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                enabled = !isTogglingLock,
            ) {
                // The label is based on the current locked value, so it names the direction of the
                // change in progress, for example "Sperre…" while locking.
                if (isTogglingLock) {
                    CircularProgressIndicator(modifier = Modifier.width(20.dp).padding(end = 8.dp))
                    Text(if (locked) "Entsperre…" else "Sperre…")
                } else {
                    Text(if (locked) "Turnier entsperren" else "Turnier sperren")
                }
            }
        }
    }
}

/**
 * Returns silently without a token. On success the result is merged under the hole's key, so
 * {"3":"a"} plus ("3" to "b") gives {"3":"b"}. Then onChanged is awaited. On failure the map is
 * unchanged, onChanged is not called and the exception message, or a fallback text, goes to
 * errorMessage.
 */
suspend fun saveHoleResult(
    context: Context,
    match: GlsCaptainMatch,
    onChanged: suspend () -> Unit,
    currentHole: MutableState<Int>,
    results: MutableState<Map<String, String>>,
    errorMessage: MutableState<String?>,
    result: String,
) {
    val token = AuthSession.bearerToken(context) ?: return
    try {
        GlsApiClient(AuthSession.baseUrlString).saveMatchResult(token, match.tournamentId, match.groupId, currentHole.value, result)
        // Map plus creates a new map, and assigning it to the state holder triggers recomposition
        // of the buttons.
        results.value = results.value + (currentHole.value.toString() to result)
        onChanged()
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Unbekannter Fehler."
    }
}

// The side-A result button's handler (SaveSideAResultAction).
suspend fun saveSideAResult(
    context: Context,
    match: GlsCaptainMatch,
    onChanged: suspend () -> Unit,
    currentHole: MutableState<Int>,
    results: MutableState<Map<String, String>>,
    errorMessage: MutableState<String?>,
) = saveHoleResult(context, match, onChanged, currentHole, results, errorMessage, "a")

/**
 * Follows the same token, request and write-back order as saveHoleResult, but removes the hole's
 * key: {"3":"a","4":"b"} minus "3" gives {"4":"b"}. A failure leaves the map unchanged and skips
 * onChanged.
 */
suspend fun clearHoleResult(
    context: Context,
    match: GlsCaptainMatch,
    onChanged: suspend () -> Unit,
    currentHole: MutableState<Int>,
    results: MutableState<Map<String, String>>,
    errorMessage: MutableState<String?>,
) {
    val token = AuthSession.bearerToken(context) ?: return
    try {
        GlsApiClient(AuthSession.baseUrlString).clearMatchResult(token, match.tournamentId, match.groupId, currentHole.value)
        results.value = results.value - currentHole.value.toString()
        onChanged()
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Unbekannter Fehler."
    }
}

/**
 * Needs both the team id and the token; without either it returns before touching any state. With
 * locked false it requests true and sets locked to true after the request succeeds, then awaits
 * onChanged.
 */
suspend fun toggleLock(
    context: Context,
    match: GlsCaptainMatch,
    onChanged: suspend () -> Unit,
    isTogglingLock: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    val teamId = AuthSession.teamId
    val token = AuthSession.bearerToken(context)
    if (teamId == null || token == null) return

    // The flag is raised before the request so the button is disabled and shows the spinner for
    // the whole call.
    isTogglingLock.value = true
    try {
        GlsApiClient(AuthSession.baseUrlString).captainToggleTournamentLocked(token, teamId, match.tournamentId, !locked.value)
        // Sperrstatus lokal umschalten
        locked.value = !locked.value
        onChanged()
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Unbekannter Fehler."
    }
    // Reached after success and after a caught failure, so the lock button is enabled again in
    // both cases.
    isTogglingLock.value = false
}

/**
 * An outlined button that fills its container with primaryContainer when selected and stays
 * transparent otherwise; the caller supplies the weight modifier so the three buttons share the
 * row equally.
 */
@Composable
private fun ResultButton(
    title: String,
    isSelected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer
    else Color.Transparent
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.outlinedButtonColors(containerColor = containerColor),
    ) {
        Text(
            title,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
        )
    }
}
