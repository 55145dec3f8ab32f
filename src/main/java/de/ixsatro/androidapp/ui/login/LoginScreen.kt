/*
 * Renders a login form with two modes: a captain signs in with an e-mail address, and a player
 * signs in with a code plus a start time chosen in a dialog. Remembered local state decides which
 * fields appear and whether the submit button is enabled. Submitting launches a coroutine that
 * calls GlsApiClient.login, saves the response with AuthSession.store, calls onLoggedIn and then
 * starts push registration. A failure shows the exception message in red, and the loading flag is
 * reset in every case.
 */
package de.ixsatro.androidapp.ui.login

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.push.PushNotificationManager
import de.ixsatro.androidapp.util.NetworkMonitor
import kotlinx.coroutines.launch

/**
 * All state lives in remember blocks, so it survives recomposition but starts over when the screen
 * leaves the composition.
 */
@Composable
fun LoginScreen(baseUrl: String, accessToken: String, onLoggedIn: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var isCaptain by remember { mutableStateOf(false) }
    // The start time defaults to 08:00, and the hour stays in 0..23 because the picker uses
    // 24-hour mode.
    var teeTimeHour by remember { mutableStateOf(8) }
    var teeTimeMinute by remember { mutableStateOf(0) }
    var code by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Only the field for the current mode counts, and trimming keeps whitespace-only input from
    // enabling the button; for example, an e-mail of "  " gives false.
    val canSubmit = if (isCaptain) email.trim().isNotEmpty() else code.trim().isNotEmpty()
    // The hour and minute are zero-padded to two digits, so hour 8 and minute 5 become "08:05",
    // which is both the button label and the time sent to login.
    val teeTimeString = "%02d:%02d".format(teeTimeHour, teeTimeMinute)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Anmelden", style = MaterialTheme.typography.titleLarge)

        // The same flag also disables the submit button below, so offline users see why they
        // cannot submit.
        if (!NetworkMonitor.isConnected) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.WifiOff,
                    contentDescription = null,
                    tint = Color.Red
                )
                Spacer(Modifier.width(8.dp))
                Text("Keine Internetverbindung", color = Color.Red)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Ich bin Kapit\u00e4n/in")
            // Toggling only switches which field is shown; the email and code values both stay in
            // state, so switching back restores earlier input.
            Switch(checked = isCaptain, onCheckedChange = { isCaptain = it })
        }

        if (isCaptain) {
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("E-Mail") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true
            )
        } else {
            Text("Startzeit", style = MaterialTheme.typography.bodyLarge)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // The dialog opens at the current time, and its callback writes both values, which
                // recomposes the button label.
                Button(onClick = {
                    showTimePicker(
                        context,
                        teeTimeHour,
                        teeTimeMinute
                    ) { h, m -> teeTimeHour = h; teeTimeMinute = m }
                }) {
                    Text(teeTimeString)
                }
            }

            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Code") },
                singleLine = true
            )
        }

        // The message stays visible until the next submit clears it.
        errorMessage?.let { Text(it, color = Color.Red, style = MaterialTheme.typography.bodyLarge) }
        Button(
            onClick = {
                scope.launch {
                    // These are set before the network call so the button disables at once and an
                    // old error does not linger during the retry.
                    isLoading = true
                    errorMessage = null
                    try {
                        val client = GlsApiClient(baseUrl)
                        // A captain sends the fixed time "00:00" with the e-mail as the
                        // credential, and a player sends the picked time with the code.
                        val response = client.login(accessToken, if (isCaptain) "00:00" else teeTimeString, if (isCaptain) email else code)

                        // The session is stored before onLoggedIn so that the next screen can
                        // already read it.
                        AuthSession.store(
                            context,
                            response.token,
                            baseUrl,
                            response.displayName,
                            response.actorType,
                            response.tournament.id,
                            response.tournament.name,
                            response.tournament.format,
                            response.teamId,
                            response.playerId
                        )
                        // Push registration runs on PushNotificationManager's own scope rather
                        // than the composable's scope, so navigation that removes this screen does
                        // not cancel it.
                        onLoggedIn()
                        // Push im Hintergrund registrieren
                        PushNotificationManager.scope.launch {
                            PushNotificationManager.registerForCurrentTournament(context)
                        }
                    } catch (exception: Exception) {
                        // If the exception has no message, a fixed German fallback text is shown
                        // instead.
                        errorMessage = exception.message ?: "Anmeldung fehlgeschlagen."
                    } finally {
                        // This runs on success and failure alike, so the button never stays stuck
                        // in the loading state.
                        isLoading = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading && NetworkMonitor.isConnected && canSubmit
        )
        {
            // The spinner replaces the label while the request is running.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            else Text("Anmelden")
        }
    }
}

/**
 * Shows the platform TimePickerDialog in 24-hour mode, starting at the given time; it ignores the
 * picker view and passes only the chosen hour and minute to onSet.
 */
private fun showTimePicker(context: Context, hour: Int, minute: Int, onSet: (Int, Int) -> Unit) {
    TimePickerDialog(context, { _, h, m -> onSet(h, m) }, hour, minute, true).show()
}
