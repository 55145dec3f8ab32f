/*
 * Shows a PDF fetched from the server as a scrollable list of zoomable page images, with a spinner
 * while loading and a warning with a retry button otherwise. MatchplayScorecardPdfPreviewScreen
 * only supplies the fetch call; PdfPreviewScreen holds the pages, loading flag and error text and
 * updates them from its local load(). load() runs when the screen enters composition, again
 * whenever tournamentId or groupId changes, and on each retry tap. The body picks one of three
 * views purely from that state.
 */
package de.ixsatro.androidapp.ui.dashboard

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.ui.escorecard.ZoomablePdfPage
import de.ixsatro.androidapp.ui.escorecard.renderPdfPages
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The lambda captures the same tournamentId and groupId that are passed as effect keys, so a key
 * change always refetches the matching scorecard.
 */
@Composable
fun MatchplayScorecardPdfPreviewScreen(
    tournamentId: Int,
    groupId: Int,
    onDone: () -> Unit,
) = PdfPreviewScreen(tournamentId, groupId, onDone) { api, token -> api.fetchMatchplayScorecardPdf(token, tournamentId, groupId) }

/** Preview of one PDF from the server ([fetch]), keyed on the tournament and [groupId] (a player's id for a player's card). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfPreviewScreen(
    tournamentId: Int,
    groupId: Int,
    onDone: () -> Unit,
    fetch: suspend (GlsApiClient, String) -> ByteArray,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Plain remember keeps these values across recompositions only, not across configuration
    // changes.
    var pages by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Fetches the PDF and renders its pages to bitmaps off the main thread.
    suspend fun load() {
        // Without a token the attempt stops before isLoading is touched, and any pages already
        // shown are kept.
        val token = AuthSession.bearerToken(context) ?: run {
            errorMessage = "Keine gültige Sitzung."
            return
        }
        isLoading = true
        // Clearing the old message first means a successful retry leaves no stale error behind.
        errorMessage = null
        try {
            val api = GlsApiClient(AuthSession.baseUrlString)
            val bytes = fetch(api, token)
            // pages is replaced only after rendering succeeds, so a failed attempt keeps whatever
            // was shown before.
            pages = withContext(Dispatchers.IO) { renderPdfPages(context, bytes) }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a key change or leaving the screen stops the
            // coroutine instead of showing up as an error message.
            throw e
        } catch (e: Exception) {
            // Exceptions without a message fall back to the fixed text.
            errorMessage = e.message ?: "PDF konnte nicht geladen werden."
        }
        // Reached after a success or a caught failure, but not after a cancellation or a missing
        // token.
        isLoading = false
    }

    // A change of either key cancels the running load and starts a new one.
    LaunchedEffect(tournamentId, groupId) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Vorschau") },
                actions = {
                    TextButton(onClick = onDone) { Text("Fertig") }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when {
                // The spinner shows only while nothing has been rendered yet; during a reload the
                // previous pages stay visible.
                isLoading && pages.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // An error message set while pages exist is not shown, because this branch wins.
                pages.isNotEmpty() -> {
                    Column(modifier = Modifier.fillMaxSize()) {
                        Text(
                            text = "Zum Vergrößern mit zwei Fingern zoomen, mit einem Finger verschieben.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                        )
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            items(pages) { page ->
                                ZoomablePdfPage(
                                    bitmap = page,
                                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                                )
                            }
                        }
                    }
                }
                else -> {
                    // Also reached on the first frame before the effect sets isLoading, and when a
                    // render returns zero pages with no error, in which case only the icon and
                    // retry button appear.
                    Column(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(Icons.Filled.Warning, null, modifier = Modifier.size(32.dp))
                        Spacer(modifier = Modifier.height(12.dp))
                        errorMessage?.let { Text(it, textAlign = TextAlign.Center) }
                        Spacer(modifier = Modifier.height(12.dp))
                        // The retry runs in the composition's scope, so it is cancelled when the
                        // screen leaves composition, not when the keys change.
                        OutlinedButton(onClick = { scope.launch { load() } }) { Text("Erneut versuchen") }
                    }
                }
            }
        }
    }
}
