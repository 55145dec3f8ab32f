/*
 * Exercises the captain's screens of matchplay tournament 103 on a fixed small screen. It covers
 * the match list with refresh and error banner, entering and clearing hole results, locking and
 * unlocking, the report preview and renaming a player. Each test logs in through the tournament
 * link and the e-mail toggle, then reads the app's effect back from the server with a separate
 * GlsApiClient. The app's coroutines run on the main looper, so every wait goes through
 * untilServer, which idles the looper between checks. A plain server poll would leave the app's
 * calls unrun.
 */
package de.ixsatro.androidapp.ui.captain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.data.network.GlsApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.host.Host
import stubs.server.ClubServer

/** Captain's jobs, from the matchplay tournament's link and the captain's e-mail login, against the server stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
class CaptainJobsTest {
    // Effects and the screens' coroutine scopes run on the main looper, as on a device (with the rule's
    // default test dispatcher they resume on the HTTP thread, where navigating throws).
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)
    /**
     * Set by loginAsCaptain, so every test must call it before anything else.
     */
    private lateinit var server: ClubServer
    private lateinit var api: GlsApiClient
    /**
     * Stays null until a login launches the app; close() then has nothing to close.
     */
    private var scenario: ActivityScenario<Activity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * Waits until at least one node matches, letting the main looper run between checks.
     */
    private fun waitFor(m: SemanticsMatcher) = untilServer { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    private fun loginAsCaptain() {
        server = Host.start()
        api = GlsApiClient(server.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The package's launch intent, turned into a VIEW of the tournament link as if the link
        // were opened from outside.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("${server.baseUrl}?t=MP-CLUB-24"))
        scenario = ActivityScenario.launch(intent)
        // The captain toggle appears once the tournament behind the token has loaded.
        waitFor(isToggleable())
        compose.onNode(isToggleable()).performClick()
        // onNode demands exactly one match, so the e-mail field must be the only text field at
        // this point.
        compose.onNode(hasSetTextAction()).performTextInput("kapitaen.ost@gc-amsee.example")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        // The match progress text shows that the captain's home has loaded.
        waitFor(hasText("Löchern erfasst", substring = true))
    }

    /** The app's coroutines run on the main looper, which idles only while the test waits for it. */
    private fun untilServer(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /**
     * Results are keyed by the hole number as a string; a hole without a result gives null.
     */
    private fun serverResult(hole: Int) = runBlocking { api.fetchMatchHoleDetail(103, 32).results["$hole"] }

    /**
     * single fails unless exactly one tournament has id 103.
     */
    private fun tournamentLocked() = runBlocking { api.fetchTournaments() }.single { it.id == 103 }.locked

    @Test
    fun homeListsTheTeamsMatchesRefreshesShowsAnErrorAndOpensThePlayers() {
        loginAsCaptain()
        compose.onNodeWithText("Frank Meier vs Gerd Lange").assertExists()
        // The two matches start with 4 and 0 of 18 holes entered.
        compose.onNodeWithText("4 von 18 Löchern erfasst").assertExists()
        compose.onNodeWithText("0 von 18 Löchern erfasst").assertExists()
        // A player of match 2 enters hole 1 on the phone; the captain refreshes.
        runBlocking { api.saveMatchResult(api.login("MP-CLUB-24", "10:10", "3333").token, 103, 32, 1, "b") }
        compose.onNodeWithText("Aktualisieren").performClick()
        // The refresh must show the new hole, so the second match goes from 0 to 1.
        waitFor(hasText("1 von 18 Löchern erfasst"))
        compose.onNodeWithText("Spieler").performClick()
        waitFor(hasText("Frank Meier"))
        compose.onNodeWithText("Fertig").performClick()
        waitFor(hasText("Aktualisieren"))
        // The club's server is down: refreshing shows the error banner.
        server.stop()
        compose.onNodeWithText("Aktualisieren").performClick()
        // With the server stopped, the error banner names the host address.
        waitFor(hasText("127.0.0.1", substring = true))
    }

    @Test
    fun entersAndClearsHoleResultsLocksTheTournamentAndOpensTheMatchPdf() {
        loginAsCaptain()
        compose.onNode(hasText("0 von 18 Löchern erfasst") and hasClickAction()).performClick()
        waitFor(hasText("Loch 1"))
        // Tapping a player's name records the hole for that player's side, stored as "a".
        compose.onNode(hasText("Hanna Vogel") and hasClickAction()).performClick()
        untilServer { serverResult(1) == "a" }
        // Halved replaces the earlier result of hole 1.
        compose.onNodeWithText("Geteilt").performClick()
        untilServer { serverResult(1) == "halved" }
        compose.onNodeWithContentDescription("Nächstes Loch").performClick()
        compose.onNode(hasText("Ines Roth") and hasClickAction()).performClick()
        // The other side wins hole 2, stored as "b".
        untilServer { serverResult(2) == "b" }
        compose.onNodeWithText("Ergebnis löschen").performClick()
        untilServer { serverResult(2) == null }
        // Clearing removes only hole 2; hole 1 stays halved.
        assertEquals("halved", serverResult(1))

        compose.onNodeWithText("Turnier sperren").performClick()
        waitFor(hasText("Turnier gesperrt", substring = true))
        // The lock must reach the server, not only the screen's label.
        untilServer { tournamentLocked() }
        compose.onNodeWithText("Turnier entsperren").performClick()
        waitFor(hasText("Turnier sperren"))
        untilServer { !tournamentLocked() }

        compose.onNodeWithContentDescription("Berichtsvorschau").performClick()
        // The preview shows at least one rendered PDF page; Fertig returns to the hole view, still
        // on hole 2.
        waitFor(hasContentDescription("PDF-Seite"))
        compose.onNodeWithText("Fertig").performClick()
        waitFor(hasText("Loch 2"))
    }

    @Test
    fun renamesAPlayerAndTheListShowsTheNewName() {
        loginAsCaptain()
        compose.onNodeWithText("Spieler").performClick()
        waitFor(hasText("Frank Meier"))
        compose.onNodeWithText("Frank Meier").performClick()
        waitFor(hasText("Name ändern"))
        // The rename form holds first and last name in separate fields, each found by its current
        // text.
        compose.onNode(hasSetTextAction() and hasText("Frank")).performTextReplacement("Franz")
        compose.onNode(hasSetTextAction() and hasText("Meier")).performTextReplacement("Meyer")
        compose.onNodeWithText("Speichern").performClick()
        // The list must show the new name after saving.
        waitFor(hasText("Franz Meyer"))
    }
}
