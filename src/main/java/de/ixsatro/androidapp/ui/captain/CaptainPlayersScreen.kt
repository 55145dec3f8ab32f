/*
 * Shows a team's players as a list and lets each player's first and last name be edited.
 * CaptainPlayersScreen keeps the list, a loading flag, an error and the selected player in
 * remembered state, and loads the list once through loadCaptainPlayers. Choosing a player replaces
 * the whole screen with RenamePlayerScreen, which keeps its own text, saving and error state. Its
 * save button calls saveRenamePlayer, which sends the names, then reloads the list through onSaved
 * and returns to the list through onDone. Both network helpers read the team id and bearer token
 * from AuthSession and report their outcome by writing into the MutableState objects passed to
 * them.
 */
package de.ixsatro.androidapp.ui.captain

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsCaptainPlayer
import de.ixsatro.androidapp.data.network.GlsApiClient
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CaptainPlayersScreen(onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val players = remember { mutableStateOf<List<GlsCaptainPlayer>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // A null value shows the list, and a player shows the rename screen for that player.
    val editingPlayer = remember { mutableStateOf<GlsCaptainPlayer?>(null) }

    // This sits above the early return, so the effect stays in composition while the rename screen
    // is shown. Returning to the list therefore does not fetch again; only onSaved does.
    LaunchedEffect(Unit) { loadCaptainPlayers(context, errorMessage, isLoading, players) }

    // While a player is being edited, the rename screen replaces the list.
    val editing = editingPlayer.value
    if (editing != null) {
        RenamePlayerScreen(
            player = editing,
            onSaved = { scope.launch { loadCaptainPlayers(context, errorMessage, isLoading, players) } },
            onDone = { editingPlayer.value = null },
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Spieler") },
                actions = { TextButton(onClick = onDone) { Text("Fertig") } },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The spinner appears only on a first load with nothing to show. A reload after a
            // rename keeps the old rows visible until the new list arrives.
            when {
                (isLoading.value && players.value.isEmpty()) -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                else -> {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // A single header item carries any load error above the hint, so the error
                        // scrolls with the list.
                        item {
                            val err = errorMessage.value
                            if (err != null) {
                                Text(text = err, color = Color.Red, style = MaterialTheme.typography.bodySmall)
                            }
                            ListItem(
                                headlineContent = { Text("Name ändern") },
                                supportingContent = { Text("Tippe auf einen Spieler, um den Namen zu bearbeiten.") },
                            )
                        }
                        // Player ids become item keys and must be unique within the list.
                        items(items = players.value, key = { it.id }) { p ->
                            ListItem(
                                headlineContent = { Text("${p.firstName} ${p.lastName}") },
                                modifier = Modifier.clickable { editingPlayer.value = p },
                            )
                        }
                    }
                }
            }
        }
    }
}

internal suspend fun loadCaptainPlayers(
    context: Context,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    players: MutableState<List<GlsCaptainPlayer>>,
) {
    val teamId = AuthSession.teamId
    val token = AuthSession.bearerToken(context)
    // Without a session, only the message is set. The loading flag and any players already shown
    // stay as they were.
    if (teamId == null || token == null) {
        errorMessage.value = "Keine gültige Sitzung."
        return
    }
    isLoading.value = true
    errorMessage.value = null
    try {
        // If the request fails, the previous list is kept and only the error message changes.
        players.value = GlsApiClient(AuthSession.baseUrlString).fetchCaptainPlayers(token, teamId)
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Spieler konnten nicht geladen werden."
    }
    // The flag is cleared after both success and a caught failure.
    isLoading.value = false
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RenamePlayerScreen(
    player: GlsCaptainPlayer,
    onSaved: () -> Unit,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The state is seeded from the player only when this screen enters composition. Each new edit
    // starts from that player's stored names.
    val firstName = remember { mutableStateOf(player.firstName) }
    val lastName = remember { mutableStateOf(player.lastName) }
    val isSaving = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Name ändern") },
                navigationIcon = {
                    IconButton(onClick = onDone) { Text("✕") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = firstName.value,
                onValueChange = { firstName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Vorname") },
                singleLine = true,
            )
            OutlinedTextField(
                value = lastName.value,
                onValueChange = { lastName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nachname") },
                singleLine = true,
            )
            val err = errorMessage.value
            if (err != null) {
                Text(text = err, color = Color.Red, style = MaterialTheme.typography.bodySmall)
            }
            // The check trims the input, so "  " keeps the button disabled. The names sent at save
            // time are the untrimmed field values.
            val canSave = !isSaving.value &&
                firstName.value.trim().isNotEmpty() &&
                lastName.value.trim().isNotEmpty()
            Button(
                onClick = { scope.launch { saveRenamePlayer(context, player, onSaved, onDone, isSaving, errorMessage, firstName, lastName) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSave,
            ) {
                // While saving, the spinner replaces the label, and canSave also keeps the button
                // disabled.
                if (isSaving.value) CircularProgressIndicator()
                else Text("Speichern", color = MaterialTheme.colorScheme.onPrimary)
            }
        }
    }
}

internal suspend fun saveRenamePlayer(
    context: Context,
    player: GlsCaptainPlayer,
    onSaved: () -> Unit,
    onDone: () -> Unit,
    isSaving: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
) {
    val teamId = AuthSession.teamId
    val token = AuthSession.bearerToken(context)
    // Without a session, this returns without setting an error or the saving flag, so the button
    // just does nothing.
    if (teamId == null || token == null) return
    isSaving.value = true
    errorMessage.value = null
    try {
        GlsApiClient(AuthSession.baseUrlString).captainUpdatePlayerName(token, teamId, player.id, firstName.value, lastName.value)
        // onSaved must run before onDone. onDone clears the selection and removes this screen, and
        // the reload was started from the list's scope.
        onSaved()
        onDone()
    } catch (e: Exception) {
        // On failure, the screen stays open with the typed names intact, so the user can retry.
        errorMessage.value = e.message ?: "Unbekannter Fehler."
    }
    // This reset runs on success too, even though onDone has already dismissed the screen.
    isSaving.value = false
}

/**
 * This writes the given text into the first-name state unchanged, without trimming.
 */
internal fun setRenamePlayerFirstName(firstName: MutableState<String>, value: String) {
    firstName.value = value
}

/**
 * This writes the given text into the last-name state unchanged, without trimming.
 */
internal fun setRenamePlayerLastName(lastName: MutableState<String>, value: String) {
    lastName.value = value
}

/**
 * This reports the saving flag that saveRenamePlayer sets and clears.
 */
internal fun isRenamePlayerSaving(isSaving: MutableState<Boolean>): Boolean = isSaving.value
