/*
 * Shows a referee dashboard: it loads the tournament list once, selects the first tournament, then
 * keeps that tournament's referee data current through a 15-second poll, through reloads after
 * counted score pushes, and through reloads after each referee action. RefereeScreen owns the
 * shared MutableState holders and passes them into loadDashboard, which writes either the
 * dashboard or an error text into them. RefereeMessagePanel, RefereeAlertPanel and RefereePaceRow
 * keep only local dialog or clock state and report choices through callbacks. RefereeScreen then
 * makes the authenticated network call for each choice. Nothing loads until a tournament id is
 * selected and a bearer token is available.
 */
package de.ixsatro.androidapp.ui.referee

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard
import de.ixsatro.androidapp.data.model.GlsRefereeRow
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.PushNotificationManager
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.LocalTime
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefereeScreen(
    onBack: () -> Unit,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val baseUrl = AuthSession.baseUrlString

    // These holders are passed by reference into loadDashboard, so a load from any of the
    // coroutines below writes into the same state that drives the UI.
    val tournaments = remember { mutableStateOf<List<GlsTournamentSummary>>(emptyList()) }
    val selectedTournamentId = remember { mutableStateOf<Int?>(null) }
    val dashboard = remember { mutableStateOf<GlsRefereeDashboard?>(null) }
    val isLoadingTournaments = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val tournamentPickerExpanded = remember { mutableStateOf(false) }

    // Keyed on Unit, so the list is fetched once each time the screen enters composition.
    LaunchedEffect(Unit) {
        try {
            val list = GlsApiClient(baseUrl).fetchTournaments()
            tournaments.value = list
            // Defaults to the first tournament. An empty list leaves the id null, which keeps the
            // polling effect below idle.
            selectedTournamentId.value = list.firstOrNull()?.id
        } catch (e: Exception) {
            errorMessage.value = e.message ?: "Turnierliste konnte nicht geladen werden."
        }
        // Runs after both success and failure, so the spinner always gives way to either the
        // content or the empty/error view.
        isLoadingTournaments.value = false
    }

    // Polls the dashboard every 15 seconds while a tournament is selected.
    LaunchedEffect(selectedTournamentId.value) {
        // Changing the key cancels the running effect, so switching tournaments stops the old poll
        // before a new one starts for the new id.
        if (selectedTournamentId.value != null) {
            LivePoll.run(15_000L) {
                loadDashboard(context, baseUrl, selectedTournamentId, dashboard, errorMessage)
            }
        }
    }

    // Reloads the dashboard whenever a score update push has been counted.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        // The guard skips the initial composition, when no push has been counted yet. After that,
        // each new count relaunches the effect and triggers one reload.
        if (ScoreUpdateBus.updateCount > 0) {
            loadDashboard(context, baseUrl, selectedTournamentId, dashboard, errorMessage)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Schiri") },
                navigationIcon = { TextButton(onClick = onBack) { Text("Zurück") } },
                actions = {
                    TextButton(onClick = {
                        scope.launch {
                            // The suspend steps run in order, and onLogout comes last. Navigating
                            // away ends the composition, which cancels this
                            // rememberCoroutineScope, so calling it earlier could cut off the
                            // cleanup still pending.
                            PushNotificationManager.handleLogout(context)
                            AuthSession.logout(context)
                            onLogout()
                        }
                    }) { Text("Abmelden") }
                },
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: the spinner wins while loading, then an empty list, and only a
            // non-empty list reaches the dashboard content.
            when {
                isLoadingTournaments.value -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
                // This branch also covers a failed tournament fetch, which shows its error text.
                tournaments.value.isEmpty() -> Column(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(errorMessage.value ?: "Es gibt aktuell kein aktives Turnier.", textAlign = TextAlign.Center)
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // A picker appears only when there is a choice to make. With exactly one
                        // tournament, its name is shown as a plain title instead.
                        if (tournaments.value.size > 1) {
                            item {
                                ExposedDropdownMenuBox(
                                    expanded = tournamentPickerExpanded.value,
                                    onExpandedChange = { tournamentPickerExpanded.value = it }
                                ) {
                                    // The field is read-only and ignores edits. It shows the name
                                    // whose id matches the selection, or an empty string if none
                                    // matches.
                                    OutlinedTextField(
                                        value = tournaments.value.firstOrNull { it.id == selectedTournamentId.value }?.name ?: "",
                                        onValueChange = {},
                                        readOnly = true,
                                        label = { Text("Turnier") },
                                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = tournamentPickerExpanded.value) },
                                        modifier = Modifier.menuAnchor().fillMaxWidth()
                                    )
                                    ExposedDropdownMenu(
                                        expanded = tournamentPickerExpanded.value,
                                        onDismissRequest = { tournamentPickerExpanded.value = false }
                                    ) {
                                        // Selecting a tournament clears the old dashboard first,
                                        // so rows from the previous tournament are not shown while
                                        // the new one loads.
                                        tournaments.value.forEach { t ->
                                            DropdownMenuItem(
                                                text = { Text(t.name) },
                                                onClick = {
                                                    selectedTournamentId.value = t.id
                                                    dashboard.value = null
                                                    tournamentPickerExpanded.value = false
                                                    scope.launch {
                                                        loadDashboard(context, baseUrl, selectedTournamentId, dashboard, errorMessage)
                                                    }
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            item { Text(tournaments.value.firstOrNull()?.name ?: "", style = MaterialTheme.typography.titleMedium) }
                        }

                        // The error line sits above the panels and does not replace them, so
                        // earlier data stays visible after a failed refresh or action.
                        if (errorMessage.value != null) {
                            item {
                                Text(text = errorMessage.value ?: "", color = MaterialTheme.colorScheme.error)
                            }
                        }

                        // A dashboard that has not loaded yet and a dashboard with no rows both
                        // give an empty list here.
                        val rows = dashboard.value?.rows ?: emptyList()

                        if (rows.isNotEmpty()) {
                            item {
                                // The message panel needs rows, because its recipient list is
                                // built from them. It is therefore left out until the dashboard
                                // has players.
                                RefereeMessagePanel(rows = rows, onSend = { playerId, message ->
                                    scope.launch {
                                        // Without a token the send is skipped silently, and no
                                        // error text is set.
                                        val token = AuthSession.bearerToken(context) ?: return@launch
                                        try {
                                            GlsApiClient(baseUrl).sendRefereeMessage(token, selectedTournamentId.value ?: 0, playerId, message)
                                        } catch (e: Exception) {
                                            errorMessage.value = e.message ?: "Nachricht konnte nicht gesendet werden."
                                        }
                                    }
                                })
                            }
                        }

                        // The alert panel is always shown. Before the dashboard loads,
                        // currentAlertStatus is null, and the panel reports no active alert.
                        item {
                            RefereeAlertPanel(currentAlertStatus = dashboard.value?.tournament?.alertStatus, onSetAlert = { alertStatus ->
                                scope.launch {
                                    val token = AuthSession.bearerToken(context) ?: return@launch
                                    try {
                                        GlsApiClient(baseUrl).sendRefereeAlert(token, selectedTournamentId.value ?: 0, alertStatus)
                                        // Reloads after the change so alertStatus reflects the
                                        // server state. A failed reload reports its own error
                                        // through loadDashboard.
                                        loadDashboard(context, baseUrl, selectedTournamentId, dashboard, errorMessage)
                                    } catch (e: Exception) {
                                        errorMessage.value = e.message ?: "Hinweis konnte nicht gesetzt werden."
                                    }
                                }
                            })
                        }

                        // With no rows, a placeholder is shown. Otherwise each player gets a pace
                        // card whose warning button acts on that row's group.
                        if (rows.isEmpty()) {
                            item {
                                Text("Noch keine Dashboard-Daten", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        } else {
                            items(rows) { row ->
                                RefereePaceRow(row = row, onToggleWarning = {
                                    scope.launch {
                                        val token = AuthSession.bearerToken(context) ?: return@launch
                                        try {
                                            // The new warning state is the inverse of row.warned
                                            // as it was when tapped. The reload that follows
                                            // replaces the row, so the button label flips only
                                            // once the server has accepted the change.
                                            GlsApiClient(baseUrl).sendRefereeWarning(token, row.groupId, !row.warned)
                                            loadDashboard(context, baseUrl, selectedTournamentId, dashboard, errorMessage)
                                        } catch (e: Exception) {
                                            errorMessage.value = e.message ?: "Verwarnung konnte nicht gesetzt werden."
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
    }
}

// Loads the dashboard of the selected tournament; returns whether it succeeded.
internal suspend fun loadDashboard(
    context: Context,
    baseUrl: String,
    selectedTournamentId: MutableState<Int?>,
    dashboard: MutableState<GlsRefereeDashboard?>,
    errorMessage: MutableState<String?>,
): Boolean {
    // Returns false without touching errorMessage when no tournament is selected or no token is
    // available, so those cases stay silent.
    val tournamentId = selectedTournamentId.value ?: return false
    val token = AuthSession.bearerToken(context) ?: return false
    return try {
        // On success, only the dashboard is replaced. Any earlier errorMessage is left as it was.
        dashboard.value = GlsApiClient(baseUrl).fetchRefereeDashboard(token, tournamentId)
        true
    } catch (e: CancellationException) {
        // Cancellation is rethrown rather than reported, so a poll cancelled by a tournament
        // switch or by leaving the screen does not surface as an error text.
        throw e
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "Referee-Daten konnten nicht geladen werden."
        false
    }
}

/**
 * The label composables for the player picker are kept separate, so the field label and the
 * broadcast menu entry can be rendered on their own.
 */
@Composable
internal fun refereeMessageFieldLabel() {
    Text("Spieler")
}

@Composable
internal fun refereeMessageAllLabel() {
    Text("🔊 Alle Spieler des Turniers")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RefereeMessagePanel(
    rows: List<GlsRefereeRow>,
    onSend: (playerId: String, message: String) -> Unit
) {
    val selectedPlayerId = remember { mutableStateOf("") } // "" = nobody picked yet; "all" = broadcast
    val message = remember { mutableStateOf("") }
    val expanded = remember { mutableStateOf(false) }
    val showAllConfirm = remember { mutableStateOf(false) }

    // Lookup by player id, rebuilt only when `rows` changes.
    val rowsById = remember(rows) { rows.associateBy { it.playerId.toString() } }
    // The field text is derived on each recomposition from the sentinel. "all" gives the broadcast
    // label, a player id gives "name (group)", and "" gives an empty field.
    val selectedLabel = when {
        selectedPlayerId.value == "all" -> "🔊 Alle Spieler des Turniers"
        // If the picked id is no longer among the current rows, the label falls back to empty,
        // while selectedPlayerId itself stays set.
        selectedPlayerId.value.isNotEmpty() -> rowsById[selectedPlayerId.value]?.let { "${it.displayName} (${it.groupName})" } ?: ""
        else -> ""
    }

    Card {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Individuelle Nachricht", style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(4.dp))
            Text("Erscheint sofort als wegklickbarer Banner + Push - wahlweise bei einem Spieler oder allen gleichzeitig.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Spacer(modifier = Modifier.height(12.dp))
            ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
                OutlinedTextField(
                    value = selectedLabel,
                    onValueChange = {},
                    readOnly = true,
                    label = { refereeMessageFieldLabel() },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
                    modifier = Modifier.menuAnchor().fillMaxWidth()
                )
                ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    // The broadcast entry always comes first, above one entry per row. Each of
                    // those entries stores the player id as a string, so it matches the keys of
                    // rowsById.
                    DropdownMenuItem(
                        text = { refereeMessageAllLabel() },
                        onClick = { selectedPlayerId.value = "all"; expanded.value = false }
                    )
                    rows.forEach { row ->
                        DropdownMenuItem(
                            text = { Text("${row.displayName} (${row.groupName})") },
                            onClick = {
                                selectedPlayerId.value = row.playerId.toString()
                                expanded.value = false
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedTextField(
                value = message.value,
                onValueChange = { message.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nachricht") },
                placeholder = { Text("z. B. bitte Tempo!") },
                minLines = 2
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Trimming applies only to this check. For example, a message of "   " keeps the
            // button disabled, but a valid message is passed on untrimmed.
            val canSend = selectedPlayerId.value.isNotEmpty() && message.value.trim().isNotEmpty()
            Button(
                onClick = {
                    if (selectedPlayerId.value == "all") showAllConfirm.value = true
                    else onSend(selectedPlayerId.value, message.value)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSend
            ) { Text("Senden") }
        }
    }

    // The dialog reads message.value when confirmed, so any text edited while it is open is what
    // gets sent. The message field is not cleared after sending.
    if (showAllConfirm.value) {
        AlertDialog(
            onDismissRequest = { showAllConfirm.value = false },
            title = { Text("An alle senden?") },
            text = { Text("Die Nachricht erscheint sofort auf jedem Gerät im Turnier - nicht nur bei einem Spieler. Sicher?") },
            confirmButton = {
                TextButton(onClick = {
                    onSend("all", message.value)
                    showAllConfirm.value = false
                }) { Text("Ja, an alle senden") }
            },
            dismissButton = { TextButton(onClick = { showAllConfirm.value = false }) { Text("Abbrechen") } }
        )
    }
}

@Composable
internal fun RefereeAlertPanel(
    currentAlertStatus: String?,
    onSetAlert: (alertStatus: String) -> Unit
) {
    // Null means no dialog is open. "weather", "aborted" and "none" are the only values the
    // buttons below ever set.
    val pendingConfirm = remember { mutableStateOf<String?>(null) } // status waiting for confirmation
    // Any status other than the two known values, including null, is shown as no active alert.
    val statusLabel = when (currentAlertStatus) {
        "weather" -> "Gewitter-Unterbrechung aktiv"
        "aborted" -> "Turnier abgebrochen"
        else -> "Kein Hinweis aktiv"
    }

    Card {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Hinweis an alle Spieler", style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(4.dp))
            Text("Für jede Turnierart verfügbar (auch Matchplay). Sperrt die Eingabe dabei NICHT automatisch mit.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Spacer(modifier = Modifier.height(8.dp))
            Text("Aktueller Status: $statusLabel", style = MaterialTheme.typography.bodyMedium)
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These buttons only open the confirmation. onSetAlert is called only from the
                // dialog's confirm button.
                OutlinedButton(onClick = { pendingConfirm.value = "weather" }, modifier = Modifier.weight(1f)) { Text("Gewitter") }
                OutlinedButton(onClick = { pendingConfirm.value = "aborted" }, modifier = Modifier.weight(1f)) { Text("Abbruch") }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Clearing uses the status "none", which also goes through the same confirmation
            // dialog.
            TextButton(onClick = { pendingConfirm.value = "none" }, modifier = Modifier.fillMaxWidth()) { Text("Hinweis aufheben") }
        }
    }

    // Copied into a local val so the null check smart-casts it, and so the confirm lambda passes
    // the exact status the dialog was opened for.
    val alertStatus = pendingConfirm.value
    if (alertStatus != null) {
        // The else branch covers "none", the only other value pendingConfirm can hold.
        val confirmText = when (alertStatus) {
            "weather" -> "Gewitter-Unterbrechung an alle Spieler senden? Der Hinweis erscheint sofort auf jeder Erfassungsseite."
            "aborted" -> "Turnierabbruch an alle Spieler senden? Der Hinweis erscheint sofort auf jeder Erfassungsseite."
            else -> "Hinweis wirklich aufheben?"
        }
        AlertDialog(
            onDismissRequest = { pendingConfirm.value = null },
            confirmButton = {
                TextButton(onClick = {
                    onSetAlert(alertStatus)
                    pendingConfirm.value = null
                }) { Text("Ja") }
            },
            dismissButton = { TextButton(onClick = { pendingConfirm.value = null }) { Text("Abbrechen") } },
            title = { Text("Bestätigen") },
            text = { Text(confirmText) }
        )
    }
}

@Composable
internal fun RefereePaceRow(row: GlsRefereeRow, onToggleWarning: () -> Unit) {
    // The clock is read again every 15 seconds while the row is shown, compared as "HH:mm"
    // against the deadline.
    val clock = remember { mutableStateOf(LocalTime.now()) }
    // Each card runs its own loop. LaunchedEffect cancels the loop when the row leaves
    // composition, so the endless while ends with the row.
    LaunchedEffect(Unit) { while (true) { delay(15_000); clock.value = LocalTime.now() } }
    // Because the clock is compared as "HH:mm", minute precision is enough. A 15-second refresh
    // means the late colour can appear up to 15 seconds after the minute turns.
    val now = clock.value.format(DateTimeFormatter.ofPattern("HH:mm"))
    // Plain string comparison matches time order only for zero-padded 24-hour strings of the same
    // shape. For example, "09:58" > "10:00" is false, but "10:01" > "10:00" is true.
    val isLate = row.deadline != null && now > row.deadline
    Card {
        Row(
            modifier = Modifier.padding(12.dp).fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // A warned player gets the suffix and a red name, so a warning can be seen without
                // reading the button.
                Text(
                    "${row.displayName} (${row.courseHandicap})${if (row.warned) " – verwarnt" else ""}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (row.warned) Color.Red else MaterialTheme.colorScheme.onSurface
                )
                Text(row.groupName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Row {
                    Text("Thru ${row.thru}", style = MaterialTheme.typography.bodySmall)
                    if (row.deadline != null) {
                        // The deadline is shown only when the row has one. It is red once the
                        // current minute is past it, and green otherwise.
                        Text(
                            "  ·  Deadline ${row.deadline}",
                            style = MaterialTheme.typography.bodySmall,
                            color = if (isLate) Color.Red else Color(0xFF2A7A2A)
                        )
                    }
                }
            }
            // The label reflects the current row.warned. The actual toggle, and the reload that
            // changes this label, happen in the callback supplied by RefereeScreen.
            OutlinedButton(onClick = onToggleWarning) {
                Text(if (row.warned) "Verwarnung aufheben" else "Verwarnung")
            }
        }
    }
}
