/*
 * Takes a Golf-LiveScoring24 link, either typed or pasted from the clipboard, and hands it to one
 * of three callbacks depending on what kind of link it is. LinkEntryScreen holds the text, error
 * and busy state, and passes setter lambdas to submit and pasteFromClipboard so those helpers can
 * write back into that Compose state. submit tries the matches in a fixed order: first a referee
 * login URL, which is only accepted after checkDomainHasPlugin confirms the domain over the
 * network; then a tournament link; then a spectator link. If none match, it shows an error. While
 * the domain check runs, both buttons are disabled.
 */
package de.ixsatro.androidapp.scanning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Manuelle Eingabe eines Golf-LiveScoring24-Links als Ersatz für das Scannen eines QR-Codes.
 * Erkennt Turnier-Links, Zuschauer-Links und versteckte Schiedsrichter-Login-URLs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LinkEntryScreen(
    onSubmit: (ScannedTournament) -> Unit,
    onRefereeLoginRequested: (baseUrl: String) -> Unit,
    onSpectatorSubmit: (ScannedSpectatorLink) -> Unit,
    onCancel: () -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    // Coroutine scope for the asynchronous domain check started in submit; it is tied to this
    // screen's composition.
    val scope = rememberCoroutineScope()
    var input by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // True only while submit's coroutine is waiting on checkDomainHasPlugin; it disables both
    // buttons and swaps the button label for a spinner.
    var checkingDomain by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Link ausfüllen") },
                navigationIcon = { TextButton(onClick = onCancel) { Text("Abbrechen") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Disabled during a running check so a paste cannot start a second, overlapping check.
            OutlinedButton(
                onClick = {
                    pasteFromClipboard(clipboard, onSubmit, onRefereeLoginRequested, onSpectatorSubmit, scope, { input = it }, { checkingDomain = it }) {
                        error = it
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !checkingDomain,
            ) {
                Text("Link aus Zwischenablage einsetzen")
            }

            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Link") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                singleLine = true,
            )
            error?.let {
                Text(it, color = Color.Red, style = MaterialTheme.typography.bodySmall)
            }

            // Whitespace-only input keeps this button disabled, so submit is never reached with an
            // empty trimmed string from here.
            Button(
                onClick = {
                    submit(scope, onSubmit, onRefereeLoginRequested, onSpectatorSubmit, input, { checkingDomain = it }) {
                        error = it
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = input.trim().isNotEmpty() && !checkingDomain,
            ) {
                if (checkingDomain) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("Weiter")
                }
            }
        }
    }
}

/**
 * The order of checks decides precedence: a URL matching the login pattern is never passed to
 * QrCodeParser, and a text that both parsers accept counts as a tournament rather than a spectator
 * link.
 */
private fun submit(
    scope: CoroutineScope,
    onSubmit: (ScannedTournament) -> Unit,
    onRefereeLoginRequested: (baseUrl: String) -> Unit,
    onSpectatorSubmit: (ScannedSpectatorLink) -> Unit,
    input: String,
    setChecking: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    val trimmed = input.trim()

    // Versteckte Schiedsrichter-Login-URL: erst prüfen, ob die Domain das Plugin hat.
    val loginBaseUrl = parseHiddenRefereeLoginUrl(trimmed)
    if (loginBaseUrl != null) {
        setError(null)
        // submit returns at once; the outcome arrives later through the callbacks or setError from
        // this coroutine.
        scope.launch {
            setChecking(true)
            when (checkDomainHasPlugin(loginBaseUrl)) {
                DomainCheckResult.OK -> onRefereeLoginRequested(loginBaseUrl)
                DomainCheckResult.UNREACHABLE -> setError("Diese Domain ist nicht erreichbar. Bitte Adresse prüfen.")
                DomainCheckResult.PLUGIN_NOT_INSTALLED -> setError("Auf dieser Domain ist Golf-Livescoring24 nicht installiert.")
            }
            setChecking(false)
        }
        return
    }

    // Checked before the spectator parser, so the tournament callback wins if both parsers would
    // match.
    val scanned = QrCodeParser.parse(trimmed)
    if (scanned != null) {
        setError(null)
        onSubmit(scanned)
        return
    }
    val spectator = QrCodeParser.parseSpectatorLink(trimmed)
    if (spectator != null) {
        setError(null)
        onSpectatorSubmit(spectator)
        return
    }
    // Reached only when none of the three parsers recognise the trimmed text.
    setError("Das ist kein gültiger Golf-LiveScoring24-Link.")
}

/**
 * The clipboard text always lands in the field, but it is only submitted when a parser recognises
 * it; otherwise it stays there for editing, with no error.
 */
private fun pasteFromClipboard(
    clipboard: ClipboardManager,
    onSubmit: (ScannedTournament) -> Unit,
    onRefereeLoginRequested: (baseUrl: String) -> Unit,
    onSpectatorSubmit: (ScannedSpectatorLink) -> Unit,
    scope: CoroutineScope,
    setInput: (String) -> Unit,
    setChecking: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    val text = clipboard.getText()?.text
    // Also covers a clipboard that holds no text at all, where getText yields null.
    if (text.isNullOrEmpty()) {
        setError("Die Zwischenablage enthält keinen Text.")
        return
    }
    setInput(text)
    setError(null)
    if (
        parseHiddenRefereeLoginUrl(text) != null ||
        QrCodeParser.parse(text) != null ||
        QrCodeParser.parseSpectatorLink(text) != null
    ) {
        submit(scope, onSubmit, onRefereeLoginRequested, onSpectatorSubmit, text, setChecking, setError)
    }
}

/**
 * OK leads to the referee login, and the other two values select the error message shown in
 * submit.
 */
private enum class DomainCheckResult { OK, PLUGIN_NOT_INSTALLED, UNREACHABLE }

/** Prüft über den Turnier-Endpunkt, ob auf der Domain das Plugin installiert ist. Netzfehler = nicht erreichbar. */
private suspend fun checkDomainHasPlugin(baseUrl: String): DomainCheckResult =
    try {
        // A new client is built for every check.
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder()
            .url("$baseUrl/wp-json/gls/v1/tournaments")
            .build()
        // execute() and the body read block, so both run on the IO dispatcher; a network failure
        // throws and ends up as UNREACHABLE.
        withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { r ->
                if (r.isSuccessful) {
                    val body = r.body?.string()
                    // OK needs a 2xx response whose body is a JSON object with a "success" key. A
                    // body that is not JSON makes JSONObject throw, so that case ends up as
                    // UNREACHABLE rather than PLUGIN_NOT_INSTALLED.
                    if (body != null && JSONObject(body).has("success")) DomainCheckResult.OK
                    else DomainCheckResult.PLUGIN_NOT_INSTALLED
                } else {
                    // Any non-2xx status, for example 404 from a site without the endpoint, counts
                    // as the plugin being absent.
                    DomainCheckResult.PLUGIN_NOT_INSTALLED
                }
            }
        }
    } catch (e: Exception) {
        // Catches network errors, malformed URLs and JSON parse failures alike.
        DomainCheckResult.UNREACHABLE
    }

/** Liefert für eine http(s)-URL mit Pfad "/login" die Basis-URL "scheme://host[:port]", sonst null. */
private fun parseHiddenRefereeLoginUrl(raw: String): String? {
    return try {
        // A string that is not valid URI syntax throws URISyntaxException and yields null below.
        val uri = URI(raw.trim())
        val scheme = uri.scheme?.lowercase()
        val host = uri.host
        // Trailing slashes are dropped so that "/login/" matches, while "/login/x" or an empty
        // path do not.
        val path = uri.path.orEmpty().trimEnd('/')
        if (scheme != "https" && scheme != "http") return null
        if (host.isNullOrEmpty() || path != "/login") return null
        "$scheme://$host" + (if (uri.port != -1) ":${uri.port}" else "")
    } catch (_: Exception) {
        null
    }
}
