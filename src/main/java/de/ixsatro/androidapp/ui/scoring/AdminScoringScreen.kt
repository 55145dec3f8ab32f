package de.ixsatro.androidapp.ui.scoring

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import kotlinx.coroutines.launch
import java.time.LocalTime

@Composable
fun AdminScoringScreen(
    baseUrl: String,
    tournamentId: Int,
    groupId: Int,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until the first successful load and doubles as the first-load marker.
    var scorecard by remember { mutableStateOf<GlsScorecard?>(null) }
    // Hole 1 only until the first load picks the next incomplete hole.
    var currentHole by remember { mutableStateOf(1) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var saveErrorMessage by remember { mutableStateOf<String?>(null) }
    var now by remember { mutableStateOf(LocalTime.now()) }
    val blinkAnim = remember { Animatable(1f) }

    suspend fun load(): Boolean {
        // Without a session token nothing is requested and isLoading is left unchanged.
        val bearer = AuthSession.bearerToken(context) ?: run { errorMessage = "Keine gültige Sitzung."; return false }
        val client = GlsApiClient(baseUrl)
        isLoading = true; errorMessage = null
        return try {
            val sc = client.fetchScorecard(bearer, tournamentId, groupId)
            // Must be read before scorecard is assigned on the next line, or it would never be
            // true and the jump and blink would never happen.
            val firstLoad = scorecard == null
            scorecard = sc
            // On the first load jump to the next incomplete hole and let it blink
            if (firstLoad) {
                // A null completedHoles list counts as no completed holes.
                currentHole = computeNextIncompleteHole(sc.group.startHole, sc.totalHoles, (sc.completedHoles ?: emptyList()).toSet())
                scope.launch {
                    // Ten cycles of 500 ms down and 500 ms up blink for about 10 seconds; this
                    // runs in its own coroutine so load() returns without waiting for it.
                    repeat(10) {
                        blinkAnim.animateTo(0.25f, tween(500))
                        blinkAnim.animateTo(1f, tween(500))
                    }
                }
            }
            // isLoading is cleared on both the success and the failure path.
            isLoading = false
            true
        } catch (e: Exception) { errorMessage = e.message ?: "Scorecard konnte nicht geladen werden."; isLoading = false; false }
    }

    suspend fun save(playerId: Int, hole: Int, score: Int) {
        val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage = "Keine gültige Sitzung - bitte neu anmelden."; return }
        try {
            val client = GlsApiClient(baseUrl)
            val result = client.saveScore(bearer, tournamentId, playerId, hole, score)
            // The local card is updated from the server result only after the request succeeds; on
            // failure it stays unchanged and the message is shown. A null scorecard stays null.
            scorecard = scorecard?.let { applyOptimisticScore(it, hole, playerId, result, false) }
            saveErrorMessage = null
        } catch (e: Exception) { saveErrorMessage = e.message ?: "Unbekannter Fehler." }
    }

    suspend fun pickupScore(playerId: Int, hole: Int) {
        val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage = "Keine gültige Sitzung - bitte neu anmelden."; return }
        try {
            val client = GlsApiClient(baseUrl)
            // A pickup is sent as score 0 with the pickup flag set.
            val result = client.saveScore(bearer, tournamentId, playerId, hole, 0, true)
            scorecard = scorecard?.let { applyOptimisticScore(it, hole, playerId, result, true) }
            saveErrorMessage = null
        } catch (e: Exception) { saveErrorMessage = e.message ?: "Unbekannter Fehler." }
    }

    suspend fun clearScore(playerId: Int, hole: Int) {
        val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage = "Keine gültige Sitzung - bitte neu anmelden."; return }
        try {
            val client = GlsApiClient(baseUrl)
            client.clearScore(bearer, tournamentId, playerId, hole)
            scorecard = scorecard?.let { applyOptimisticScoreClear(it, hole, playerId) }
            saveErrorMessage = null
        } catch (e: Exception) { saveErrorMessage = e.message ?: "Unbekannter Fehler." }
    }

    suspend fun saveMatch(result: String?) {
        val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage = "Keine gültige Sitzung - bitte neu anmelden."; return }
        try {
            val client = GlsApiClient(baseUrl)
            // Match results always target currentHole, not a hole passed in; a null result clears
            // the hole's result.
            if (result != null) client.saveMatchResult(bearer, tournamentId, groupId, currentHole, result)
            else client.clearMatchResult(bearer, tournamentId, groupId, currentHole)
            scorecard = scorecard?.let { applyOptimisticMatchResult(it, currentHole, result) }
            saveErrorMessage = null
        } catch (e: Exception) { saveErrorMessage = e.message ?: "Unbekannter Fehler." }
    }

    suspend fun saveScramble(scrambleScore: Int?) {
        val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage = "Keine gültige Sitzung - bitte neu anmelden."; return }
        try {
            val client = GlsApiClient(baseUrl)
            // A null score clears the scramble score for the current hole instead of saving one.
            if (scrambleScore != null) {
                val result = client.saveScrambleScore(bearer, tournamentId, groupId, currentHole, scrambleScore)
                scorecard = scorecard?.let { applyOptimisticScrambleScore(it, currentHole, result, null, false) }
            } else {
                client.clearScrambleScore(bearer, tournamentId, groupId, currentHole)
                scorecard = scorecard?.let { applyOptimisticScrambleScoreClear(it, currentHole) }
            }
            saveErrorMessage = null
        } catch (e: Exception) { saveErrorMessage = e.message ?: "Unbekannter Fehler." }
    }

    suspend fun pickupScramble() {
        val bearer = AuthSession.bearerToken(context) ?: run { saveErrorMessage = "Keine gültige Sitzung - bitte neu anmelden."; return }
        try {
            val client = GlsApiClient(baseUrl)
            // A scramble pickup is sent as score 0 with the pickup flag set.
            val result = client.saveScrambleScore(bearer, tournamentId, groupId, currentHole, 0, true)
            scorecard = scorecard?.let { applyOptimisticScrambleScore(it, currentHole, result, null, true) }
            saveErrorMessage = null
        } catch (e: Exception) { saveErrorMessage = e.message ?: "Unbekannter Fehler." }
    }

    LaunchedEffect(tournamentId, groupId) {
        // Polls every 5 seconds and restarts with a fresh poll when the tournament or group
        // changes; load's Boolean result is handed to LivePoll.
        LivePoll.run(5_000L) { load() }
    }

    // Reload whenever the score update counter changes
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // The effect restarts on every counter change; the initial value 0 is skipped so no extra
        // load happens before any update arrives.
        if (ScoreUpdateBus.updateCount > 0) load()
    }

    LaunchedEffect(Unit) {
        // Refreshes the displayed clock every 15 seconds; the loop ends when the screen leaves
        // composition.
        while (true) { delay(15_000); now = LocalTime.now() }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("Scorecard") }, navigationIcon = { TextButton(onClick = onBack) { Text("Zurück") } }) }) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            when {
                // The spinner shows only before the first scorecard; later polls reload in the
                // background over the existing card.
                isLoading && scorecard == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                // Once a scorecard exists, a failed reload keeps showing it; errorMessage only
                // appears while no scorecard has ever loaded.
                scorecard != null -> {
                    ScoringContent(
                        scorecard!!,
                        currentHole,
                        { currentHole = it },
                        blinkAnim.value,
                        now,
                        saveErrorMessage,
                        { saveErrorMessage = null },
                        onBack,
                        onBack,
                        onBack,
                        onBack,
                        onBack,
                        { playerId, hole, score -> scope.launch { save(playerId, hole, score) } },
                        { playerId, hole -> scope.launch { pickupScore(playerId, hole) } },
                        { playerId, hole -> scope.launch { clearScore(playerId, hole) } },
                        { result -> scope.launch { saveMatch(result) } },
                        { score -> scope.launch { saveScramble(score) } },
                        { scope.launch { pickupScramble() } },
                        { scope.launch { load() } },
                        {},
                    )
                }
                else -> {
                    Column(modifier = Modifier.fillMaxSize().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                        Icon(Icons.Filled.Warning, null, modifier = Modifier.size(40.dp)); Spacer(modifier = Modifier.height(12.dp))
                        // errorMessage can be null here, for example before the first load has
                        // started, giving an empty message.
                        Text(errorMessage ?: "", textAlign = TextAlign.Center); Spacer(modifier = Modifier.height(12.dp))
                        TextButton(onClick = { scope.launch { load() } }) { Text("Erneut versuchen") }
                    }
                }
            }
        }
    }
}
