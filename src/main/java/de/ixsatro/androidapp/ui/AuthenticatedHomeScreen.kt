/*
 * Builds the signed-in home screen from the values held in AuthSession, which are read directly
 * during composition. The bottom bar shows a button for the session's tournament when one is
 * known, plus a logout button. The body picks captain or scoring content by the session's actor
 * type. The tournament button assembles a GlsTournamentSummary from session fields and hands it to
 * onOpenTournament. Both buttons only call callbacks, so all navigation and logout work stays with
 * the caller.
 */
package de.ixsatro.androidapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.model.GlsTournamentSummary

/**
 * Startbildschirm nach der Anmeldung: Kapitäne sehen ihre Begegnungen ([captainContent]), alle
 * anderen die Score-Erfassung ([scoringContent]). Unten: das Turnier der Sitzung und "Abmelden".
 */
@Composable
fun AuthenticatedHomeScreen(
    onOpenTournament: (GlsTournamentSummary) -> Unit,
    onLogout: () -> Unit,
    scoringContent: @Composable () -> Unit,
    captainContent: @Composable () -> Unit,
) {
    Scaffold(
        bottomBar = {
            BottomAppBar {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The session keeps the tournament's id, name and format, which is what the
                    // tournament dashboard needs.
                    val tournamentId = AuthSession.tournamentId
                    // Without a tournament ID in the session, no tournament button is shown at
                    // all.
                    if (tournamentId != null) {
                        // Fields the session does not hold are filled with fixed values: no date,
                        // an empty course name, no event and not locked.
                        TextButton(onClick = {
                            onOpenTournament(
                                GlsTournamentSummary(
                                    id = tournamentId,
                                    name = AuthSession.tournamentName,
                                    format = AuthSession.tournamentFormat,
                                    tournamentDate = null,
                                    courseName = "",
                                    eventId = null,
                                    eventName = null,
                                    locked = false,
                                )
                            )
                        }) {
                            Icon(Icons.Filled.EmojiEvents, contentDescription = null)
                            Spacer(Modifier.width(4.dp))
                            // An empty session name falls back to the label "Turnier".
                            Text(AuthSession.tournamentName.ifEmpty { "Turnier" })
                        }
                    } else {
                        // The 1 dp spacer keeps two children in the Row; with a single child
                        // SpaceBetween would place the logout button at the start instead of the
                        // right edge.
                        Spacer(Modifier.width(1.dp))
                    }
                    TextButton(onClick = onLogout) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null)
                        Spacer(Modifier.width(4.dp))
                        Text("Abmelden")
                    }
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Only the exact string "captain" selects the captain view; any other value, including
            // null, shows the scoring content.
            if (AuthSession.actorType == "captain") captainContent() else scoringContent()
        }
    }
}
