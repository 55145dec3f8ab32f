/*
 * Restores persisted session, server and offline-queue state, starts network monitoring and
 * forwards link intents to IncomingLinkBus, both at launch and when a running activity gets a new
 * intent. GlsRootApp then reads the restored values once and hands them to GlsNavHost. GlsNavHost
 * holds the selection state that all destinations share, reacts to pending tournament and
 * spectator links by navigating, and picks the start route from login state and role. It also
 * overlays the lock and forced-logout dialogs and a personal-message banner, all driven by
 * TournamentLockMonitor. StartScreen is the entry screen and disables its actions while offline.
 */
package de.ixsatro.androidapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.offline.OfflineScoreQueue
import de.ixsatro.androidapp.push.TournamentLockMonitor
import de.ixsatro.androidapp.scanning.ScannedTournament
import de.ixsatro.androidapp.ui.LegalFooter
import de.ixsatro.androidapp.ui.theme.GolfLivescoring24Theme
import de.ixsatro.androidapp.util.NetworkMonitor
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Runs first and without a guard; each setup step after it logs its exception and
        // continues, so one failing store does not stop the others or setContent.
        AuthSession.restore(this)
        try {
            KnownServerStore.restore(this)
        } catch (e: Exception) {
            Log.e("MainActivity", "KnownServerStore.restore() fehlgeschlagen", e)
        }
        try {
            NetworkMonitor.start(this)
        } catch (e: Exception) {
            Log.e("MainActivity", "NetworkMonitor.start() fehlgeschlagen", e)
        }
        try {
            OfflineScoreQueue.restore(this)
        } catch (e: Exception) {
            Log.e("MainActivity", "OfflineScoreQueue.restore() fehlgeschlagen", e)
        }
        // Per App-Link gestartet?
        handleIncomingLink(intent)

        // handleIncomingLink has already run, so a launch link is waiting in IncomingLinkBus
        // before the composition starts, and GlsNavHost's effects pick it up there.
        setContent {
            GlsRootApp()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent return this one, not the intent
        // that first launched the activity.
        setIntent(intent)
        // Bereits laufende App wurde von einem App-Link geöffnet.
        handleIncomingLink(intent)
    }

    private fun handleIncomingLink(intent: Intent?) {
        // An intent without a data URI, such as a plain launcher start, is ignored.
        val data = intent?.data ?: return
        try {
            // Tries a tournament link first and a spectator link second; a URI that matches
            // neither leaves both pending values unchanged. A parse exception is logged instead of
            // leaving onCreate or onNewIntent.
            IncomingLinkBus.handle(data.toString())
        } catch (e: Exception) {
            Log.e("MainActivity", "App-Link konnte nicht verarbeitet werden", e)
        }
    }
}

/**
 * The theme around the navigation host. The start values are read once here; MainActivity has
 * restored AuthSession and KnownServerStore before setContent.
 */
@Composable
fun GlsRootApp() {
    GolfLivescoring24Theme {
        // Because GlsNavHost keeps its start route in remember, later changes to AuthSession do
        // not change the start destination of this host.
        GlsNavHost(
            startLoggedIn = AuthSession.isLoggedIn,
            startKnownBaseUrl = KnownServerStore.baseUrlString,
            startActorType = AuthSession.actorType,
            startCanManageTournaments = AuthSession.canManageTournaments
        )
    }
}


/**
 * Called with only defaults, it is logged out with no known server, so the start route is "start".
 */
@Composable
fun GlsNavHost(
    navController: NavHostController = rememberNavController(),
    startLoggedIn: Boolean = false,
    startKnownBaseUrl: String? = null,
    startActorType: String? = null,
    startCanManageTournaments: Boolean = false
) {
    val context = LocalContext.current
    // Handed to GlsNavGraph; coroutines launched in it are cancelled when GlsNavHost leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // This state is hoisted here so every destination in GlsNavGraph shares one copy across
    // navigation. Plain remember keeps it only while this composable stays in the composition.
    val scanned = remember { mutableStateOf<ScannedTournament?>(null) }
    val hiddenRefereeLoginBaseUrl = remember { mutableStateOf<String?>(null) }
    val selectedTournament = remember { mutableStateOf<GlsTournamentSummary?>(null) }
    val selectedMatchGroupId = remember { mutableStateOf<Int?>(null) }
    // Side names start as empty strings rather than null, so destinations can show them without a
    // null check.
    val selectedMatchSideAName = remember { mutableStateOf("") }
    val selectedMatchSideBName = remember { mutableStateOf("") }
    val selectedScrambleGroupId = remember { mutableStateOf<Int?>(null) }
    val selectedAdminScoringTournamentId = remember { mutableStateOf<Int?>(null) }
    val selectedAdminScoringGroupId = remember { mutableStateOf<Int?>(null) }
    val escorecardTournamentId = remember { mutableStateOf<Int?>(null) }
    // Unlike its neighbours, this holds a whole scorecard object rather than an id.
    val escorecardData = remember { mutableStateOf<GlsScorecard?>(null) }
    val matchplayScorecardTournamentId = remember { mutableStateOf<Int?>(null) }
    val matchplayScorecardGroupId = remember { mutableStateOf<Int?>(null) }
    val scrambleScorecardTournamentId = remember { mutableStateOf<Int?>(null) }
    val scrambleScorecardGroupId = remember { mutableStateOf<Int?>(null) }
    val selectedEntryPlayerId = remember { mutableStateOf<Int?>(null) }
    val selectedCaptainMatch = remember { mutableStateOf<GlsCaptainMatch?>(null) }

    val selectedEvent = remember { mutableStateOf<GlsEvent?>(null) }
    // Stays false until a spectator link arrives; this composable only ever sets it to true.
    val isSpectatorMode = remember { mutableStateOf(false) }

    // The result callback is empty, so the app takes no further action on a grant or a denial.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    // Runs once when GlsNavHost enters the composition and asks only on API 33 and above, where
    // POST_NOTIFICATIONS is a runtime permission, and only if it is not yet granted.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Keyed on the bus value, so the effect restarts on every change, including the change to null
    // after consume(). That run finds null and does nothing. Example: link arrives, navigate,
    // consume, restart with null, stop.
    LaunchedEffect(IncomingLinkBus.pendingLink) {
        // The NavHost sits in the Scaffold's subcomposition, so with a launch link its graph is not
        // set yet when this runs: wait for the start destination first (here and below).
        navController.currentBackStackEntryFlow.first()
        // Reads the bus again after the suspension instead of relying on the key, so it acts on
        // the current value.
        IncomingLinkBus.pendingLink?.let { link ->
            KnownServerStore.remember(context, link.baseUrl)
            // The login_credentials destination reads the scanned link from this shared state.
            scanned.value = link
            navController.navigate("login_credentials")
            // Cleared only after navigating, so the same link cannot trigger a second navigation
            // when the effect restarts.
            IncomingLinkBus.consume()
        }
    }

    LaunchedEffect(IncomingLinkBus.pendingSpectatorLink) {
        navController.currentBackStackEntryFlow.first()
        IncomingLinkBus.pendingSpectatorLink?.let { link ->
            isSpectatorMode.value = true
            KnownServerStore.remember(context, link.baseUrl)
            // The list is pushed first, so the dashboard opened below sits on top of it and going
            // back returns to the list.
            navController.navigate("tournaments_list") { }
            try {
                // A client built for the link's own base URL, independent of any logged-in server.
                val api = GlsApiClient(link.baseUrl)
                // Only viewType "event" searches events; any other value is treated as a
                // tournament id. If no id matches viewId, the user stays on tournaments_list.
                if (link.viewType == "event") {
                    api.fetchEvents().firstOrNull { it.id == link.viewId }?.let { ev ->
                        selectedEvent.value = ev
                        navController.navigate("event_dashboard")
                    }
                } else {
                    api.fetchTournaments().firstOrNull { it.id == link.viewId }?.let { t ->
                        selectedTournament.value = t
                        navController.navigate("tournament_dashboard")
                    }
                }
            } catch (e: Exception) {
                // On a failure the user is left on tournaments_list, which was already opened
                // above.
                Log.e("GlsNavHost", "Zuschauer-Link: Turnier/Event konnte nicht geladen werden", e)
            }
            // Sits outside the try, so the spectator link is cleared after both a successful load
            // and a caught failure.
            IncomingLinkBus.consumeSpectator()
        }
    }

    // Calculate start destination based on auth state and role.
    val startDestination = remember {
        // Order matters: the first matching case wins. Examples: logged in as wp_user without
        // manage rights goes to "referee_screen"; with them, to "tournaments_list"; any other
        // logged-in actor goes to "dashboard".
        when {
            startLoggedIn && startActorType == "wp_user" && !startCanManageTournaments -> "referee_screen"
            startLoggedIn && startActorType == "wp_user" -> "tournaments_list"
            startLoggedIn -> "dashboard"
            // Logged out: a stored non-empty server URL opens the tournament list, while a null or
            // empty one falls through to "start".
            !startKnownBaseUrl.isNullOrEmpty() -> "tournaments_list"
            else -> "start"
        }
    }

    // The Box lets the dialogs and the message banner below sit over the Scaffold's content on any
    // route.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold { inner ->
            NavHost(
                navController = navController,
                startDestination = startDestination,
                modifier = Modifier.padding(inner)
            ) {
                // GlsNavGraph returns a builder function that is applied to this NavGraphBuilder;
                // the hoisted state goes in as MutableState, so destinations can both read and
                // write it.
                GlsNavGraph(
                    navController = navController,
                    isSpectatorMode = isSpectatorMode,
                    context = context,
                    selectedTournament = selectedTournament,
                    selectedEvent = selectedEvent,
                    hiddenRefereeLoginBaseUrl = hiddenRefereeLoginBaseUrl,
                    scanned = scanned,
                    selectedMatchGroupId = selectedMatchGroupId,
                    selectedMatchSideAName = selectedMatchSideAName,
                    selectedMatchSideBName = selectedMatchSideBName,
                    selectedScrambleGroupId = selectedScrambleGroupId,
                    selectedAdminScoringTournamentId = selectedAdminScoringTournamentId,
                    selectedAdminScoringGroupId = selectedAdminScoringGroupId,
                    coroutineScope = scope,
                    escorecardTournamentId = escorecardTournamentId,
                    escorecardData = escorecardData,
                    matchplayScorecardTournamentId = matchplayScorecardTournamentId,
                    matchplayScorecardGroupId = matchplayScorecardGroupId,
                    scrambleScorecardTournamentId = scrambleScorecardTournamentId,
                    scrambleScorecardGroupId = scrambleScorecardGroupId,
                    selectedCaptainMatch = selectedCaptainMatch,
                    selectedEntryPlayerId = selectedEntryPlayerId
                )(this)
            }
        }

        // OK on the lock or forced-logout dialog leaves the logged-in screens for the screen a
        // logged-out user starts on.
        val leaveLoggedInScreens = {
            navController.navigate(
                if (KnownServerStore.baseUrlString.isNullOrEmpty()) "start" else "tournaments_list",
                NavigateClearingBackStack
            )
        }

        // Global dialogs (show over any route).
        if (TournamentLockMonitor.wasLoggedOutDueToLock) {
            // The dialog stays visible as long as the flag is true. Both OK and an outside dismiss
            // clear it through the monitor and leave the logged-in screens.
            AlertDialog(
                onDismissRequest = { AcknowledgeLockDialog(); leaveLoggedInScreens() },
                confirmButton = {
                    TextButton(onClick = { AcknowledgeLockDialog(); leaveLoggedInScreens() }) {
                        Text("OK")
                    }
                },
                title = { Text("Turnier geschlossen") },
                text = { Text("Dieses Turnier wurde vom Veranstalter geschlossen. Du wurdest abgemeldet.") }
            )
        }

        // Checked on its own, independent of the lock flag, so both dialogs can be composed at the
        // same time when both flags are set.
        if (TournamentLockMonitor.wasForceLoggedOutByAdmin) {
            AlertDialog(
                onDismissRequest = { AcknowledgeForcedLogoutDialog(); leaveLoggedInScreens() },
                confirmButton = {
                    TextButton(onClick = { AcknowledgeForcedLogoutDialog(); leaveLoggedInScreens() }) {
                        Text("OK")
                    }
                },
                title = { Text("Aus Turnier entfernt") },
                text = { Text("Sie wurden durch die Turnierleitung aus diesem Turnier entfernt.") }
            )
        }

        // The banner appears while a personal message is active, anchored at the bottom over the
        // screen content.
        TournamentLockMonitor.activePersonalMessage?.let { msg ->
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
                    .background(
                        MaterialTheme.colorScheme.primary,
                        RoundedCornerShape(12.dp)
                    )
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the text the remaining width, so the OK button stays visible
                // beside a long message.
                Text(
                    text = msg.text,
                    color = Color.White,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Dismissal goes through the monitor with the context, and the banner disappears
                // once activePersonalMessage becomes null.
                TextButton(
                    onClick = { TournamentLockMonitor.dismissPersonalMessage(context) }
                ) {
                    Text("OK")
                }
            }
        }
    }
}

/**
 * Entry screen for users without a session or known server; both callbacks are supplied by the
 * navigation graph.
 */
@Composable
internal fun StartScreen(
    onScanTapped: () -> Unit,
    onLinkTapped: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp)
                .align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The warning and the enabled state of both buttons read the same flag, so they change
            // together.
            if (!NetworkMonitor.isConnected) {
                Text(
                    text = "Keine Internetverbindung – bitte WLAN oder Mobilfunkdaten aktivieren.",
                    color = Color.Red,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))
            }
            Text(
                text = "Tournament-Service.example",
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Scanne den QR-Code deines Turniers, um loszulegen.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            // Disabled while offline, since scanning leads straight to server access.
            Button(onClick = onScanTapped, modifier = Modifier.fillMaxWidth(), enabled = NetworkMonitor.isConnected) {
                Text("QR-Code scannen")
            }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onLinkTapped, modifier = Modifier.fillMaxWidth(), enabled = NetworkMonitor.isConnected) {
                Text("Weitere Turniere")
            }
        }
        // Placed in the outer Box rather than the centred Column, so it stays pinned to the bottom
        // edge.
        LegalFooter(
            baseUrl = "https://tournament-service.example",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
        )
    }
}
