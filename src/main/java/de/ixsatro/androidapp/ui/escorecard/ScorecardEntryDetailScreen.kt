/*
 * Shows one player's scorecard in a tournament and walks it through choosing a marker, confirming
 * scores, collecting player and marker signatures and submitting with an optional CC address. The
 * screen keeps its state in remembered MutableState holders and hands those holders to the
 * top-level suspend functions. Those functions call GlsApiClient with the session's bearer token
 * and then reload the card through refreshScorecardEntry. Reloads also run from LivePoll and
 * whenever ScoreUpdateBus.updateCount changes, and each reload checks whether the server has
 * dropped earlier progress. Each step's buttons appear or become enabled only once the card's
 * flags and the viewed-preview flags allow it.
 */
package de.ixsatro.androidapp.ui.escorecard

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsGroupMember
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.LivePoll
import de.ixsatro.androidapp.push.ScoreUpdateBus
import kotlinx.coroutines.launch

/**
 * Per-player scorecard screen: choose and confirm the marker, confirm the
 * scores, sign as player and as marker, and finally submit the card with an
 * optional CC e-mail address.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScorecardEntryDetailScreen(
    tournamentId: Int,
    targetPlayerId: Int,
    initialScorecard: GlsScorecard,
    onBack: () -> Unit,
) {
    // The context is only used to look up the bearer token through AuthSession, both here and in
    // the top-level helpers.
    val context = LocalContext.current
    // This scope belongs to the composition, so coroutines launched from dialog buttons are
    // cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()

    // remember has no key, so only the first initialScorecard is used. After that the card changes
    // only through refresh().
    // The holders behind the delegated properties are kept where the top-level functions below
    // read and write them.
    val scorecardState = remember { mutableStateOf<GlsScorecard?>(initialScorecard) }
    var scorecard by scorecardState
    val isChoosingMarkerState = remember { mutableStateOf(false) }
    var isChoosingMarker by isChoosingMarkerState
    val selectedMarkerIdState = remember { mutableStateOf<Int?>(null) }
    var selectedMarkerId by selectedMarkerIdState
    // Set when the unsigned preview is opened. Confirming scores stays disabled until then, and a
    // detected reset clears it again.
    val hasViewedPreviewState = remember { mutableStateOf(false) }
    var hasViewedPreview by hasViewedPreviewState
    // Set when the preview is opened after both signatures exist. The submit button stays disabled
    // until then, and a detected reset clears it.
    val hasViewedSignedPreviewState = remember { mutableStateOf(false) }
    var hasViewedSignedPreview by hasViewedSignedPreviewState
    val ccEmailState = remember { mutableStateOf("") }
    var ccEmail by ccEmailState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val isBusyState = remember { mutableStateOf(false) }
    var isBusy by isBusyState
    // Stays false until the first refresh has finished, whether it succeeded, failed or found no
    // token. Until then a spinner replaces the content, even though initialScorecard is already
    // held.
    val hasLoadedFreshState = remember { mutableStateOf(false) }
    var hasLoadedFresh by hasLoadedFreshState
    var showPreview by remember { mutableStateOf(false) }
    var showConfirmDialog by remember { mutableStateOf(false) }
    val showResetDialogState = remember { mutableStateOf(false) }
    var showResetDialog by showResetDialogState
    val showInvalidEmailDialogState = remember { mutableStateOf(false) }
    var showInvalidEmailDialog by showInvalidEmailDialogState
    val showNoEmailConfirmDialogState = remember { mutableStateOf(false) }
    var showNoEmailConfirmDialog by showNoEmailConfirmDialogState
    val showFinalSubmitConfirmDialogState = remember { mutableStateOf(false) }
    var showFinalSubmitConfirmDialog by showFinalSubmitConfirmDialogState
    // Holds "player", "marker" or null. Any non-null value replaces the whole scaffold with the
    // signature screen, and that value is later sent to the API as the signature type.
    var signingType by remember { mutableStateOf<String?>(null) }

    // Null when the player is not among the card's members. The content area then stays empty once
    // loading has finished.
    val member = scorecard?.members?.firstOrNull { it.id == targetPlayerId }
    // These are the candidates offered in the marker dropdown: every member except the player
    // themselves.
    val otherMembers = (scorecard?.members ?: emptyList()).filter { it.id != targetPlayerId }
    // Null when no marker is set, or when the marker's id matches no member on the card. In that
    // case the marker chooser is shown, and the score confirmation button is hidden.
    val markerMember = member?.markerPlayerId?.let { markerId ->
        scorecard?.members?.firstOrNull { it.id == markerId }
    }

    // This wrapper passes the screen's holders to refreshScorecardEntry. It returns true only when
    // a fresh card was stored, which lets LivePoll receive the result.
    suspend fun refresh(): Boolean = refreshScorecardEntry(
        context, tournamentId, targetPlayerId, errorMessageState, hasLoadedFreshState, scorecardState,
        hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState,
    )

    // Saves the drawn signature. Without a token it sets an error and closes the signature screen.
    // On success it reloads the card and then closes the screen. On an exception signingType is
    // left unchanged, so the signature screen stays open.
    suspend fun saveSignature(type: String, signature: String) {
        val token = AuthSession.bearerToken(context)
        if (token == null) {
            errorMessage = "Keine gültige Sitzung - bitte neu anmelden."
            signingType = null
            return
        }
        isBusy = true
        errorMessage = null
        try {
            GlsApiClient(AuthSession.baseUrlString).saveScorecardSignature(token, tournamentId, targetPlayerId, type, signature)
            // The Boolean result is ignored here, because refresh reports its own failures through
            // errorMessage.
            refresh()
            signingType = null
        } catch (e: Exception) {
            errorMessage = e.message ?: "Unbekannter Fehler."
        }
        isBusy = false
    }

    suspend fun submit() {
        // Without a token it returns silently, leaving isBusy and errorMessage unchanged.
        val token = AuthSession.bearerToken(context) ?: return
        isBusy = true
        errorMessage = null
        try {
            // ccEmail was already trimmed by beginSubmitFlow. An empty value is sent as null, so
            // no CC is requested.
            GlsApiClient(AuthSession.baseUrlString).submitScorecard(token, tournamentId, targetPlayerId, ccEmail.ifEmpty { null })
            refresh()
        } catch (e: Exception) {
            errorMessage = e.message ?: "Unbekannter Fehler."
        }
        isBusy = false
    }

    // Keyed on tournament and player, so polling restarts only when either id changes. It is
    // cancelled when the screen leaves the composition.
    LaunchedEffect(tournamentId, targetPlayerId) {
        LivePoll.run(5000L) { refresh() }
    }

    // The effect restarts whenever the value read here changes. The check skips the reload while
    // the count is zero or below, so no extra fetch runs at start.
    LaunchedEffect(ScoreUpdateBus.updateCount) {
        if (ScoreUpdateBus.updateCount > 0) {
            refresh()
        }
    }

    // The dialogs are composed before the early returns below, so a dialog raised in the
    // background, such as the reset notice, still appears over the preview and signature screens.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            title = { Text("Stand?") },
            text = { Text("Stand?") },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmDialog = false
                    scope.launch {
                        // This call runs in the remembered scope rather than in the dialog,
                        // because the dialog leaves the composition as soon as showConfirmDialog
                        // is false.
                        confirmScores(
                            context, tournamentId, targetPlayerId, isBusyState, errorMessageState, hasLoadedFreshState,
                            scorecardState, hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState,
                        )
                    }
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmDialog = false }) { Text("Abbrechen") }
            },
        )
    }

    if (showResetDialog) {
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            title = { Text("Ergebnis geändert") },
            text = { Text("Ein Ergebnis wurde von Ihrem Marker überarbeitet. Bitte kontrollieren und unterschreiben Sie Ihre Scores erneut.") },
            confirmButton = {
                TextButton(onClick = { showResetDialog = false }) { Text("OK") }
            },
        )
    }

    if (showInvalidEmailDialog) {
        AlertDialog(
            onDismissRequest = { showInvalidEmailDialog = false },
            title = { Text("Ungültige E-Mail") },
            text = { Text("Bitte geben Sie eine gültige E-Mail-Adresse ein.") },
            confirmButton = {
                TextButton(onClick = { showInvalidEmailDialog = false }) { Text("OK") }
            },
        )
    }

    // This dialog is reached only with an empty CC field. OK moves on to the final confirmation
    // rather than submitting directly.
    if (showNoEmailConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showNoEmailConfirmDialog = false },
            title = { Text("Hinweis") },
            text = { Text("Marker wird nicht in CC enthalten, fortfahren?") },
            confirmButton = {
                TextButton(onClick = {
                    showNoEmailConfirmDialog = false
                    showFinalSubmitConfirmDialog = true
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showNoEmailConfirmDialog = false }) { Text("Abbrechen") }
            },
        )
    }

    if (showFinalSubmitConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showFinalSubmitConfirmDialog = false },
            title = { Text("Scorekarte abgeben") },
            text = { Text("Scorekarte wird jetzt abgegeben, fortfahren?") },
            confirmButton = {
                TextButton(onClick = {
                    showFinalSubmitConfirmDialog = false
                    scope.launch { submit() }
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showFinalSubmitConfirmDialog = false }) { Text("Abbrechen") }
            },
        )
    }

    // The PDF preview takes over the whole screen. Its close callback clears showPreview, which
    // brings the scaffold back.
    if (showPreview) {
        ScorecardPdfPreviewScreen(tournamentId, targetPlayerId) { showPreview = false }
        return
    }

    val displayedSigningType = signingType
    if (displayedSigningType != null) {
        // Any value other than "player" is treated as the marker's signature. Each branch falls
        // back to a fixed label when the member is not found.
        val signingDisplayName = if (displayedSigningType == "player") {
            member?.displayName ?: "Spieler"
        } else {
            markerMember?.displayName ?: "Zähler"
        }
        // The save lambda is the suspend saveSignature, bound to the type captured when this
        // screen opened. The trailing lambda closes the screen without saving.
        SignatureModalScreen(
            "Unterschrift: $signingDisplayName",
            { signature -> saveSignature(displayedSigningType, signature) },
        ) { signingType = null }
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(member?.displayName ?: "Scorekarte") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Zurück") }
                },
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The spinner covers failed first loads too. In that case the error shows once
            // hasLoadedFresh flips, and only if the member is present.
            if (!hasLoadedFresh) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (member != null) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                ) {
                    // The error item comes first so it sits above every step. It disappears on the
                    // next successful refresh, which clears errorMessage.
                    errorMessage?.let { message ->
                        item {
                            Text(
                                text = message,
                                modifier = Modifier.padding(top = 12.dp),
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                    }
                    item {
                        MarkerSection(
                            member = member,
                            markerMember = markerMember,
                            otherMembers = otherMembers,
                            isChoosingMarker = isChoosingMarker,
                            selectedMarkerId = selectedMarkerId,
                            isBusy = isBusy,
                            onStartChoosing = {
                                selectedMarkerId = null
                                isChoosingMarker = true
                            },
                            onSelectMarker = { selectedMarkerId = it },
                            onConfirmMarker = confirmMarkerAction(
                                scope, context, tournamentId, targetPlayerId, selectedMarkerIdState, isBusyState,
                                errorMessageState, isChoosingMarkerState, hasLoadedFreshState, scorecardState,
                                hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState,
                            ),
                        )
                    }
                    item {
                        Spacer(modifier = Modifier.height(16.dp))
                        OutlinedButton(
                            onClick = {
                                if (member.hasPlayerSignature == true && member.hasMarkerSignature == true) {
                                    hasViewedSignedPreview = true
                                } else {
                                    hasViewedPreview = true
                                }
                                showPreview = true
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Vorschau") }
                    }
                    // Hidden until a marker is resolved, and after the scores are confirmed.
                    // Opening the preview enables it.
                    if (markerMember != null && member.scoresConfirmed != true) {
                        item {
                            Spacer(modifier = Modifier.height(8.dp))
                            Button(
                                onClick = { showConfirmDialog = true },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = hasViewedPreview && !isBusy,
                            ) { Text("Scores bestätigen") }
                        }
                    }
                    // Both sign buttons appear only after confirmation, and each one disables
                    // itself once its signature is recorded.
                    if (member.scoresConfirmed == true) {
                        item {
                            Spacer(modifier = Modifier.height(16.dp))
                            SignButton("Spieler", member.hasPlayerSignature == true) { signingType = "player" }
                            Spacer(modifier = Modifier.height(8.dp))
                            SignButton("Zähler", member.hasMarkerSignature == true) { signingType = "marker" }
                        }
                    }
                    // The CC field and submit button exist only between full signing and
                    // submission. Submitting also requires the signed preview to have been viewed
                    // in this session, or again after a reset.
                    if (member.hasPlayerSignature == true &&
                        member.hasMarkerSignature == true &&
                        member.submitted != true
                    ) {
                        item {
                            Spacer(modifier = Modifier.height(16.dp))
                            OutlinedTextField(
                                value = ccEmail,
                                onValueChange = { ccEmail = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("E-Mail (CC, optional)") },
                                singleLine = true,
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Button(
                                onClick = {
                                    beginSubmitFlow(
                                        ccEmailState, showInvalidEmailDialogState, showNoEmailConfirmDialogState,
                                        showFinalSubmitConfirmDialogState,
                                    )
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = hasViewedSignedPreview && !isBusy,
                            ) { Text("Scorekarte abgeben") }
                        }
                    }
                    // Once the server reports the card as submitted, this text replaces the submit
                    // controls.
                    if (member.submitted == true) {
                        item {
                            Text(
                                text = "Scorekarte abgegeben",
                                modifier = Modifier.padding(vertical = 16.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The marker block shows one of two views. The first is the current marker's name with a change
 * button, offered only before the scores are confirmed. The second is a dropdown of the other
 * members with a confirm button. The chooser shows when no marker resolves or a change has begun,
 * and selection and confirmation go back through the callbacks.
 */
@Composable
internal fun MarkerSection(
    member: GlsGroupMember,
    markerMember: GlsGroupMember?,
    otherMembers: List<GlsGroupMember>,
    isChoosingMarker: Boolean,
    selectedMarkerId: Int?,
    isBusy: Boolean,
    onStartChoosing: () -> Unit,
    onSelectMarker: (Int) -> Unit,
    onConfirmMarker: () -> Unit,
) {
    Column(modifier = Modifier.padding(top = 12.dp)) {
        Text("Zähler", style = MaterialTheme.typography.labelLarge)
        Spacer(modifier = Modifier.height(8.dp))
        // Once the scores are confirmed the marker can no longer be changed.
        if (markerMember != null && !isChoosingMarker) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(markerMember.displayName, modifier = Modifier.weight(1f))
                if (member.scoresConfirmed != true) {
                    TextButton(onClick = onStartChoosing) { Text("Ändern") }
                }
            }
        } else {
            // This is remembered inside the chooser branch. When the branch leaves the composition
            // the flag is dropped, so reopening the chooser starts with the menu collapsed.
            var menuExpanded by remember { mutableStateOf(false) }
            Box {
                OutlinedButton(
                    onClick = { menuExpanded = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // selectedMarkerId is cleared when a change starts, so the button shows the
                    // placeholder until a member is picked.
                    Text(otherMembers.firstOrNull { it.id == selectedMarkerId }?.displayName ?: "Zähler auswählen")
                }
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                ) {
                    otherMembers.forEach { otherMember ->
                        DropdownMenuItem(
                            text = { Text(otherMember.displayName) },
                            onClick = {
                                onSelectMarker(otherMember.id)
                                menuExpanded = false
                            },
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Enabled only with a selection and no request in flight. There is no cancel control,
            // so the chooser stays open until a marker is confirmed.
            Button(
                onClick = onConfirmMarker,
                modifier = Modifier.fillMaxWidth(),
                enabled = selectedMarkerId != null && !isBusy,
            ) { Text("Bestätigen") }
        }
    }
}

/**
 * Renders one signature step. It stays clickable until signed, then turns into a disabled, tinted
 * check mark with the label.
 */
@Composable
internal fun SignButton(
    label: String,
    signed: Boolean,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = !signed,
    ) {
        if (signed) {
            Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Color(0xFF2E7D32))
            Spacer(modifier = Modifier.width(6.dp))
            Text("✓ $label", color = Color(0xFF2E7D32))
        } else {
            Text("Als $label unterschreiben")
        }
    }
}

private fun isValidEmail(value: String): Boolean {
    // Requires one or more characters that are neither whitespace nor @, then an @, then a domain
    // containing a dot with such characters on both sides. A missing dot fails, and so do spaces
    // or a second @.
    return value.matches(Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$"))
}

// Top level, so the list items and click actions of this screen reach it with the screen's state
// holders; it reads and writes them through the delegated properties below.
suspend fun refreshScorecardEntry(
    context: Context,
    tournamentId: Int,
    targetPlayerId: Int,
    errorMessageState: MutableState<String?>,
    hasLoadedFreshState: MutableState<Boolean>,
    scorecardState: MutableState<GlsScorecard?>,
    hasViewedPreviewState: MutableState<Boolean>,
    hasViewedSignedPreviewState: MutableState<Boolean>,
    showResetDialogState: MutableState<Boolean>,
): Boolean {
    var errorMessage by errorMessageState
    var hasLoadedFresh by hasLoadedFreshState
    var scorecard by scorecardState
    var hasViewedPreview by hasViewedPreviewState
    var hasViewedSignedPreview by hasViewedSignedPreviewState
    var showResetDialog by showResetDialogState
    // A missing token still sets hasLoadedFresh, so the spinner gives way to the error message.
    val token = AuthSession.bearerToken(context)
    if (token == null) {
        errorMessage = "Keine gültige Sitzung - bitte neu anmelden."
        hasLoadedFresh = true
        return false
    }
    return try {
        // Read before the fetch, so the comparison uses what the screen last showed. On the first
        // call that is initialScorecard.
        val previousMember = scorecard?.members?.firstOrNull { it.id == targetPlayerId }
        val fresh = GlsApiClient(AuthSession.baseUrlString).fetchScorecard(token, tournamentId)
        val freshMember = fresh.members?.firstOrNull { it.id == targetPlayerId }
        // The card had progressed locally but the server now reports it
        // without any confirmation, signature or submission: it was reset.
        val hadProgress = previousMember?.scoresConfirmed == true ||
            previousMember?.hasPlayerSignature == true ||
            previousMember?.hasMarkerSignature == true
        // A missing freshMember also counts as reset, because every null flag compares as not
        // true.
        val isReset = freshMember?.scoresConfirmed != true &&
            freshMember?.hasPlayerSignature != true &&
            freshMember?.hasMarkerSignature != true &&
            freshMember?.submitted != true
        // For example, the previous state has scoresConfirmed true and the fresh state has all
        // four flags false or null. Both preview flags are then cleared, so the confirm or submit
        // button needs a new preview, and the notice dialog opens.
        if (hadProgress && isReset) {
            hasViewedPreview = false
            hasViewedSignedPreview = false
            showResetDialog = true
        }
        // The fresh card is stored even when a reset was detected, so the screen falls back to the
        // earlier steps.
        scorecard = fresh
        errorMessage = null
        hasLoadedFresh = true
        true
    } catch (e: Exception) {
        errorMessage = e.message ?: "Unbekannter Fehler."
        hasLoadedFresh = true
        false
    }
}

/**
 * Sends the chosen marker for the player, then closes the chooser and reloads. Without a selection
 * or token it returns before touching isBusy.
 */
suspend fun confirmMarker(
    context: Context,
    tournamentId: Int,
    targetPlayerId: Int,
    selectedMarkerIdState: MutableState<Int?>,
    isBusyState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    isChoosingMarkerState: MutableState<Boolean>,
    hasLoadedFreshState: MutableState<Boolean>,
    scorecardState: MutableState<GlsScorecard?>,
    hasViewedPreviewState: MutableState<Boolean>,
    hasViewedSignedPreviewState: MutableState<Boolean>,
    showResetDialogState: MutableState<Boolean>,
) {
    val selectedMarkerId by selectedMarkerIdState
    var isBusy by isBusyState
    var errorMessage by errorMessageState
    var isChoosingMarker by isChoosingMarkerState
    val markerId = selectedMarkerId
    val token = AuthSession.bearerToken(context)
    if (markerId == null || token == null) return
    isBusy = true
    errorMessage = null
    try {
        GlsApiClient(AuthSession.baseUrlString).setScorecardMarker(token, tournamentId, targetPlayerId, markerId)
        // Cleared before the reload, which catches its own errors, so the chooser closes once the
        // server accepted the marker, even if the reload then fails.
        isChoosingMarker = false
        refreshScorecardEntry(
            context, tournamentId, targetPlayerId, errorMessageState, hasLoadedFreshState, scorecardState,
            hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState,
        )
    } catch (e: Exception) {
        errorMessage = e.message ?: "Unbekannter Fehler."
    }
    // Reached on both success and failure, because every exception is caught above.
    isBusy = false
}

/**
 * Marks the player's scores as confirmed on the server, then reloads the card. The new
 * scoresConfirmed value reveals the sign buttons and hides the marker change button.
 */
suspend fun confirmScores(
    context: Context,
    tournamentId: Int,
    targetPlayerId: Int,
    isBusyState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    hasLoadedFreshState: MutableState<Boolean>,
    scorecardState: MutableState<GlsScorecard?>,
    hasViewedPreviewState: MutableState<Boolean>,
    hasViewedSignedPreviewState: MutableState<Boolean>,
    showResetDialogState: MutableState<Boolean>,
) {
    var isBusy by isBusyState
    var errorMessage by errorMessageState
    // Without a token it returns silently and shows no error.
    val token = AuthSession.bearerToken(context) ?: return
    isBusy = true
    errorMessage = null
    try {
        GlsApiClient(AuthSession.baseUrlString).confirmScorecardScores(token, tournamentId, targetPlayerId)
        refreshScorecardEntry(
            context, tournamentId, targetPlayerId, errorMessageState, hasLoadedFreshState, scorecardState,
            hasViewedPreviewState, hasViewedSignedPreviewState, showResetDialogState,
        )
    } catch (e: Exception) {
        errorMessage = e.message ?: "Unbekannter Fehler."
    }
    isBusy = false
}

// Invalid e-mail -> alert; empty -> ask whether to submit without CC;
// valid -> straight to the final confirmation.
fun beginSubmitFlow(
    ccEmailState: MutableState<String>,
    showInvalidEmailDialogState: MutableState<Boolean>,
    showNoEmailConfirmDialogState: MutableState<Boolean>,
    showFinalSubmitConfirmDialogState: MutableState<Boolean>,
) {
    var ccEmail by ccEmailState
    var showInvalidEmailDialog by showInvalidEmailDialogState
    var showNoEmailConfirmDialog by showNoEmailConfirmDialogState
    var showFinalSubmitConfirmDialog by showFinalSubmitConfirmDialogState
    val trimmed = ccEmail.trim()
    // Writing the trimmed text back means the field shows it, and submit later sends it without
    // surrounding whitespace. Text that is only spaces becomes empty and takes the no-CC path.
    ccEmail = trimmed
    if (trimmed.isNotEmpty() && !isValidEmail(trimmed)) {
        showInvalidEmailDialog = true
        return
    }
    if (trimmed.isEmpty()) {
        showNoEmailConfirmDialog = true
        return
    }
    showFinalSubmitConfirmDialog = true
}
