/*
 * Sends the typed username and password to the tournament server through GlsApiClient.loginWp and,
 * on success, stores the returned token and tournament data in AuthSession, remembers the server
 * and starts push registration before navigating on. Four remembered values drive the form: the
 * two fields, isLoading and errorMessage. The button is enabled only when nothing is loading and
 * both fields are filled, and it shows a spinner while a request runs. A failed request leaves the
 * user on the screen with the exception text above the button. The request runs in the
 * composition's coroutine scope, so leaving the screen cancels an unfinished login.
 */
package de.ixsatro.androidapp.ui.referee

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.push.PushNotificationManager
import kotlinx.coroutines.launch

/**
 * Anmeldung für Schiedsrichter und Turnierleitung mit dem Benutzerkonto der Vereinswebsite.
 * [onNavigateToReferee] bekommt, ob das Konto Turniere verwalten darf.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefereeLoginScreen(
    tournamentServerUrl: String,
    onNavigateToReferee: (Boolean) -> Unit,
    onNavigateBack: () -> Unit,
) {
    // Read here because composition locals can only be read during composition; the click handler
    // later hands this context to AuthSession, KnownServerStore and push registration.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Null hides the message line; each new attempt resets it before the request.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Schiedsrichter-Login") },
                navigationIcon = { TextButton(onClick = onNavigateBack) { Text("Zurück") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Mit dem Benutzerkonto der Vereinswebsite anmelden.", style = MaterialTheme.typography.bodyLarge)
            // The name is sent as typed; only the button's enabled check trims it, so a name of
            // nothing but spaces keeps the button disabled.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Benutzername") },
                singleLine = true,
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Passwort") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )

            errorMessage?.let { Text(it, color = Color.Red, style = MaterialTheme.typography.bodyLarge) }
            Button(
                onClick = {
                    scope.launch {
                        // Set first so the button disables itself and shows the spinner while the
                        // request runs, and an old failure does not stay visible during a new
                        // attempt.
                        isLoading = true
                        errorMessage = null
                        try {
                            // A new client is built for each attempt from the server URL passed
                            // in; any exception from the request or the storing below ends up in
                            // the catch.
                            val response = GlsApiClient(tournamentServerUrl).loginWp(username, password)
                            // The flag is nullable, and == true turns a missing value into false,
                            // so a response without it grants no management rights.
                            val canManageTournaments = response.canManageTournaments == true
                            // A response without a tournament stores a null id and empty name and
                            // format.
                            AuthSession.store(
                                context,
                                response.token,
                                tournamentServerUrl,
                                response.displayName,
                                response.actorType,
                                response.tournament?.id,
                                response.tournament?.name ?: "",
                                response.tournament?.format ?: "",
                                teamId = response.teamId,
                                canManageTournaments = canManageTournaments,
                            )
                            // The tournaments list reads only the remembered server.
                            KnownServerStore.remember(context, tournamentServerUrl)
                            // Outlives this screen, which leaves with the navigation below.
                            PushNotificationManager.scope.launch {
                                PushNotificationManager.registerForCurrentTournament(context)
                            }
                            // Called only after the session is stored, so the next screen can
                            // already use the token.
                            onNavigateToReferee(canManageTournaments)
                        } catch (exception: Exception) {
                            // Shows the exception's own message, with a fixed fallback when it has
                            // none.
                            errorMessage = exception.message ?: "Anmeldung fehlgeschlagen."
                        } finally {
                            // Runs after success, failure and cancellation alike, so the button is
                            // not left disabled.
                            isLoading = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading && username.trim().isNotEmpty() && password.isNotEmpty(),
            ) {
                if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Anmelden")
            }
        }
    }
}
