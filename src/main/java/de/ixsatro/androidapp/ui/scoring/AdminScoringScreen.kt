/*
 * Shows and edits the scorecard of one tournament group for an admin. Remembered state holds the
 * loaded card, the current hole, the loading and error flags, a clock and a blink animation. A
 * five-second poll, each push counted by ScoreUpdateBus and the retry button all refresh this
 * state through reloadScorecard. When a card is present, ScoringContent draws it and gets action
 * objects that wrap the suspend writes below. Each write reads a bearer token, calls GlsApiClient,
 * then patches the cached card in place so the screen changes without waiting for a reload.
 */
package de.ixsatro.androidapp.ui.scoring

import android.content.Context
import androidx.compose.animation.core.Animatable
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
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlinx.coroutines.delay
import java.io.IOException
import java.time.LocalTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScoringScreen(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null card means nothing has loaded yet. The when below combines it with isLoading to
    // choose between the spinner, the content and the error view.
    val scorecard = remember { mutableStateOf<GlsScorecard?>(null) }
    // Starts at hole 1. The match and scramble writes read its value when they run, so they act on
    // whichever hole is current at that moment.
    val currentHole = remember { mutableStateOf(1) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val saveErrorMessage = remember { mutableStateOf<String?>(null) }
    var now by remember { mutableStateOf(LocalTime.now()) }
    // Starts fully on at 1f. Only its current value goes to ScoringContent, while reloadScorecard
    // and the reload action receive the Animatable itself.
    val blinkAnim = remember { Animatable(1f) }

    LaunchedEffect(tournamentId, groupId) {
        // Polls every 5 seconds and restarts with a fresh poll when the tournament or group
        // changes; the load's Boolean result is handed to LivePoll.
        LivePoll.run(5_000L) { reloadScorecard(context, baseUrl, tournamentId, groupId, scope, errorMessage, isLoading, scorecard, currentHole, blinkAnim) }
    }

    // Reload whenever the score update counter changes
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // The guard means a counter still at zero starts no extra load. Every later change of the
        // counter restarts this effect and reloads the card once.
        if (ScoreUpdateBus.updateCount > 0) reloadScorecard(context, baseUrl, tournamentId, groupId, scope, errorMessage, isLoading, scorecard, currentHole, blinkAnim)
    }

    // Keyed on Unit, so the loop runs once for as long as the screen is in composition. It is
    // cancelled at its delay when the screen leaves.
    LaunchedEffect(Unit) {
        while (true) { delay(15_000); now = LocalTime.now() }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("Scorecard") }, navigationIcon = { BackButton(onBack) }) }) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            when {
                // The spinner appears only while no card exists. Once a card has loaded, later
                // background reloads keep showing it instead of blanking the screen.
                isLoading.value && scorecard.value == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                scorecard.value != null -> {
                    // The arguments are positional, so their order must match ScoringContent's
                    // parameter list exactly. The write actions share the same scorecard and
                    // saveErrorMessage states, so their patches and errors show up here at once.
                    ScoringContent(
                        scorecard.value!!,
                        currentHole.value,
                        SetCurrentHole(currentHole),
                        blinkAnim.value,
                        now,
                        saveErrorMessage.value,
                        ClearSaveError(saveErrorMessage),
                        onBack,
                        onBack,
                        onBack,
                        onBack,
                        onBack,
                        SaveScoreAction(scope, context, baseUrl, tournamentId, saveErrorMessage, scorecard),
                        AdminPickupScoreAction(scope, context, baseUrl, tournamentId, saveErrorMessage, scorecard),
                        AdminClearScoreAction(scope, context, baseUrl, tournamentId, saveErrorMessage, scorecard),
                        AdminSaveMatchAction(scope, context, baseUrl, tournamentId, groupId, saveErrorMessage, currentHole, scorecard),
                        SaveScrambleLauncher(scope, context, baseUrl, tournamentId, groupId, saveErrorMessage, currentHole, scorecard),
                        PickupScrambleLauncher(scope, context, baseUrl, tournamentId, groupId, saveErrorMessage, currentHole, scorecard),
                        LaunchReload(scope, context, baseUrl, tournamentId, groupId, errorMessage, isLoading, scorecard, currentHole, blinkAnim),
                        NoOpAction,
                    )
                }
                else -> {
                    Column(modifier = Modifier.fillMaxSize().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                        Icon(Icons.Filled.Warning, null, modifier = Modifier.size(40.dp)); Spacer(modifier = Modifier.height(12.dp))
                        // This branch is reached whenever no card exists and no load is running.
                        // If errorMessage is null at that point, the text is empty.
                        Text(errorMessage.value ?: "", textAlign = TextAlign.Center); Spacer(modifier = Modifier.height(12.dp))
                        TextButton(onClick = LaunchRetry(scope, context, baseUrl, tournamentId, groupId, errorMessage, isLoading, scorecard, currentHole, blinkAnim)) { Text("Erneut versuchen") }
                    }
                }
            }
        }
    }
}

// The writes of both scoring screens. The admin screen calls them through its actions with the
// group's ids; the player's screen (ScoringScreen.kt) passes [offline], which keeps a write that
// failed for lack of network in the offline queue.

/**
 * Ends a failed write: one that failed for lack of network goes to [offline] where the caller
 * gives one; any other failure shows its message.
 */
private fun writeFailed(e: Exception, saveErrorMessage: MutableState<String?>, offline: (() -> Unit)?) {
    // A network failure with a caller-given offline callback is queued and leaves no visible
    // error, for example IOException plus offline. Any other exception, or no callback, shows
    // e.message, or the German fallback when the message is null.
    if (offline != null && e is IOException) { offline(); saveErrorMessage.value = null }
    else saveErrorMessage.value = e.message ?: "Unbekannter Fehler."
}

/**
 * Sends a real score with the pickup flag false. The server's result is then applied to the cached
 * card through applyOptimisticScore. If no card is cached, the state stays null and only the error
 * is cleared.
 */
internal suspend fun save(
    context: Context, baseUrl: String, tournamentId: Int, saveErrorMessage: MutableState<String?>,
    scorecard: MutableState<GlsScorecard?>, playerId: Int, hole: Int, score: Int, offline: (() -> Unit)? = null,
) {
    // The token check sits outside the try. A missing session therefore always shows the re-login
    // message and never reaches the offline callback, even when one is given.
    val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage.value = "Keine gültige Sitzung - bitte neu anmelden."; return }
    try {
        // A new client is built for every write from the given baseUrl.
        val client = GlsApiClient(baseUrl)
        val result = client.saveScore(bearer, tournamentId, playerId, hole, score, false)
        scorecard.value = scorecard.value?.let { applyOptimisticScore(it, hole, playerId, result, false) }
        saveErrorMessage.value = null
    } catch (e: Exception) { writeFailed(e, saveErrorMessage, offline) }
}

/**
 * Records a pickup for one player and hole. It sends score 0 with the pickup flag true, and the
 * returned result is patched in with that same flag.
 */
internal suspend fun pickupScore(
    context: Context, baseUrl: String, tournamentId: Int, saveErrorMessage: MutableState<String?>,
    scorecard: MutableState<GlsScorecard?>, playerId: Int, hole: Int, offline: (() -> Unit)? = null,
) {
    val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage.value = "Keine gültige Sitzung - bitte neu anmelden."; return }
    try {
        val client = GlsApiClient(baseUrl)
        val result = client.saveScore(bearer, tournamentId, playerId, hole, 0, true)
        scorecard.value = scorecard.value?.let { applyOptimisticScore(it, hole, playerId, result, true) }
        saveErrorMessage.value = null
    } catch (e: Exception) { writeFailed(e, saveErrorMessage, offline) }
}

/**
 * This write takes no offline callback. Every failure, IOException included, goes straight to the
 * visible error message.
 */
internal suspend fun clearScore(
    context: Context, baseUrl: String, tournamentId: Int, saveErrorMessage: MutableState<String?>,
    scorecard: MutableState<GlsScorecard?>, playerId: Int, hole: Int,
) {
    // As in the other writes, a missing session stops here before any request is made.
    val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage.value = "Keine gültige Sitzung - bitte neu anmelden."; return }
    try {
        val client = GlsApiClient(baseUrl)
        client.clearScore(bearer, tournamentId, playerId, hole)
        scorecard.value = scorecard.value?.let { applyOptimisticScoreClear(it, hole, playerId) }
        saveErrorMessage.value = null
    } catch (e: Exception) { saveErrorMessage.value = e.message ?: "Unbekannter Fehler." }
}

/**
 * A non-null result saves the match outcome for the current hole. Null clears it instead. The same
 * nullable value is then passed to applyOptimisticMatchResult.
 */
internal suspend fun saveMatch(
    context: Context, baseUrl: String, tournamentId: Int, groupId: Int, saveErrorMessage: MutableState<String?>,
    currentHole: MutableState<Int>, scorecard: MutableState<GlsScorecard?>, result: String?, offline: (() -> Unit)? = null,
) {
    val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage.value = "Keine gültige Sitzung - bitte neu anmelden."; return }
    try {
        val client = GlsApiClient(baseUrl)
        // The hole is read from currentHole at call time, not passed in, so the call site must
        // have that hole selected.
        if (result != null) client.saveMatchResult(bearer, tournamentId, groupId, currentHole.value, result)
        else client.clearMatchResult(bearer, tournamentId, groupId, currentHole.value)
        scorecard.value = scorecard.value?.let { applyOptimisticMatchResult(it, currentHole.value, result) }
        saveErrorMessage.value = null
    } catch (e: Exception) { writeFailed(e, saveErrorMessage, offline) }
}

/**
 * A non-null score saves the group's scramble score for the current hole and patches in the
 * server's result. Null clears that hole's scramble score both on the server and in the cached
 * card.
 */
internal suspend fun saveScramble(
    context: Context, baseUrl: String, tournamentId: Int, groupId: Int, saveErrorMessage: MutableState<String?>,
    currentHole: MutableState<Int>, scorecard: MutableState<GlsScorecard?>, scrambleScore: Int?, offline: (() -> Unit)? = null,
) {
    val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage.value = "Keine gültige Sitzung - bitte neu anmelden."; return }
    try {
        val client = GlsApiClient(baseUrl)
        if (scrambleScore != null) {
            val result = client.saveScrambleScore(bearer, tournamentId, groupId, currentHole.value, scrambleScore)
            // This is saved as a regular scramble score, so the pickup flag is false. The null
            // argument matches the one pickupScramble passes.
            scorecard.value = scorecard.value?.let { applyOptimisticScrambleScore(it, currentHole.value, result, null, false) }
        } else {
            client.clearScrambleScore(bearer, tournamentId, groupId, currentHole.value)
            scorecard.value = scorecard.value?.let { applyOptimisticScrambleScoreClear(it, currentHole.value) }
        }
        saveErrorMessage.value = null
    } catch (e: Exception) { writeFailed(e, saveErrorMessage, offline) }
}

/**
 * Records a scramble pickup for the current hole. It sends score 0 with the pickup flag true, then
 * patches the card with the returned result and that same flag.
 */
internal suspend fun pickupScramble(
    context: Context, baseUrl: String, tournamentId: Int, groupId: Int, saveErrorMessage: MutableState<String?>,
    currentHole: MutableState<Int>, scorecard: MutableState<GlsScorecard?>, offline: (() -> Unit)? = null,
) {
    val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage.value = "Keine gültige Sitzung - bitte neu anmelden."; return }
    try {
        val client = GlsApiClient(baseUrl)
        // The pickup is sent through the same scramble-save call as a normal score, and the true
        // flag is what marks it as a pickup.
        val result = client.saveScrambleScore(bearer, tournamentId, groupId, currentHole.value, 0, true)
        scorecard.value = scorecard.value?.let { applyOptimisticScrambleScore(it, currentHole.value, result, null, true) }
        saveErrorMessage.value = null
    } catch (e: Exception) { writeFailed(e, saveErrorMessage, offline) }
}
