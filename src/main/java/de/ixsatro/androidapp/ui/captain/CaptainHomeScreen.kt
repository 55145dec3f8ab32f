/*
 * Shows the captain's team matches as a list and reloads them while the screen is shown. The
 * composable holds three remembered states (matches, a loading flag and an error message) and
 * passes the same objects to the loader and to the list content, so writes made by
 * loadCaptainMatches appear in the list. loadCaptainMatches checks the session, fetches through
 * GlsApiClient and reports success as a Boolean. CaptainMatchRow draws one match and its progress.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll

/**
 * Startseite des Captains: die Begegnungen seines Teams, Nachladen und der Weg zur Spielerliste.
 */
@Composable
fun CaptainHomeScreen(
    onOpenMatch: (GlsCaptainMatch) -> Unit,
    onOpenPlayers: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val matches = remember { mutableStateOf<List<GlsCaptainMatch>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Periodisches Nachladen der Begegnungen.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once when the screen enters composition, and its
        // coroutine is cancelled when the screen leaves.
        LivePoll.run { CaptainHomeScreenInitLoader(context, errorMessage, isLoading, matches) }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        content = CaptainHomeScreenLazyContent(
            errorMessage, onOpenPlayers, scope, context, isLoading, matches, onOpenMatch,
        ),
    )
}

// Loads the team's matches; returns whether it succeeded.
suspend fun loadCaptainMatches(
    context: Context,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    matches: MutableState<List<GlsCaptainMatch>>,
): Boolean {
    val teamId = AuthSession.teamId
    val token = AuthSession.bearerToken(context)
    // A missing team ID or token ends early with an error; isLoading is not touched and matches
    // keep the previous list.
    if (teamId == null || token == null) {
        errorMessage.value = "Keine gültige Sitzung."
        return false
    }
    isLoading.value = true
    errorMessage.value = null
    val ok = try {
        matches.value = GlsApiClient(AuthSession.baseUrlString).fetchCaptainMatches(token, teamId)
        true
    } catch (e: Exception) {
        // The exception's own message is shown, e.g. a GlsApiException.Server text; a null message
        // falls back to the generic text.
        errorMessage.value = e.message ?: "Begegnungen konnten nicht geladen werden."
        false
    }
    // Runs after success and failure alike, because the try expression has already caught the
    // error.
    isLoading.value = false
    return ok
}

@Composable
fun CaptainMatchRow(match: GlsCaptainMatch, onClick: () -> Unit) {
    // results.size counts the recorded holes, e.g. five entries with holeCount 18 read "5 von 18
    // Löchern erfasst".
    ListItem(
        headlineContent = {
            Text("${match.sideAName} vs ${match.sideBName}", style = MaterialTheme.typography.titleMedium)
        },
        supportingContent = {
            Text(
                "${match.results.size} von ${match.holeCount} Löchern erfasst",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
