/*
 * Checks MainActivity's club screens end to end against a ClubServer that Host starts before each
 * test. Spectators reach dashboards through a deep link built from the server's baseUrl, and the
 * organiser through the website login. Each test waits for a known label before it clicks on.
 * Where the screen cannot show an effect, the test asks the server through a separate
 * GlsApiClient. The first test also takes the network down, stops the server and reads
 * KnownServerStore, which covers offline, failed-reload and leave-club handling.
 */
package de.ixsatro.androidapp.ui.dashboard

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import de.ixsatro.androidapp.MainActivity
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.shell.AppProcess
import de.ixsatro.androidapp.typeInto
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.data.network.KnownServerStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.host.Host
import stubs.server.ClubServer

/** Browsing a club as a spectator or organiser: MainActivity against the server stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class BrowseJobsTest {
    @get:Rule
    // Effects run on the main thread, as on a device (the rule's default dispatcher resumes them on
    // the thread a network call finished on).
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)
    private lateinit var server: ClubServer

    @Before
    fun start() {
        server = Host.start()
        AppProcess.fresh()
    }

    /**
     * The query is appended with "?", so baseUrl must carry no query of its own;
     * spectatorLink("tournament", 101) gives baseUrl plus
     * ?gls_view=spectator&gls_view_type=tournament&gls_view_id=101.
     */
    private fun spectatorLink(type: String, id: Int) =
        "${server.baseUrl}?gls_view=spectator&gls_view_type=$type&gls_view_id=$id"

    private fun await(text: String, substring: Boolean = false) = compose.awaitText(text, substring)

    private fun click(text: String) = compose.clickText(text)

    /**
     * This is the system back key, unlike the on-screen "Zurück" arrow found by content
     * description: onActivity runs the call on the main thread, and the dispatcher hands it to the
     * registered callbacks.
     */
    private fun back(scenario: ActivityScenario<MainActivity>) =
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun tournamentsListOpensDashboardsShowsBannersAndLeavesTheClub() {
        // use closes the scenario when the block ends, even after a failed check. "12 (+1)" must
        // show before the back arrow is pressed, so tournament 101's dashboard has loaded first.
        launchApp(spectatorLink("tournament", 101)).use { app ->
            await("12 (+1)")
            compose.onNodeWithContentDescription("Zurück").performClick()
            await("Herbstpreis Zählspiel")
            compose.onNodeWithText("Scramble-Cup").assertExists()
            compose.onNodeWithText("Clubmatch Ost gegen West").assertExists()

            click("Herbstpreis 2024")
            await("1 Runde", substring = true)
            back(app)
            click("Clubmatch Einzel")
            await("Frank Meier  –  Gerd Lange")
            compose.onNodeWithContentDescription("Zurück").performClick()
            await("Turniere")

            // Online is restored before the server stops, so the failed reload below is expected
            // to report "Failed to connect" rather than the offline message.
            Host.network(online = false)
            await("Keine Internetverbindung")
            Host.network(online = true)

            // A failed reload keeps the rows and shows the error above them.
            server.stop()
            compose.onNodeWithContentDescription("Aktualisieren").performClick()
            await("Failed to connect", substring = true)
            compose.onNodeWithText("Herbstpreis Zählspiel").assertExists()

            click("Verein verlassen")
            await("Verein verlassen?")
            // Confirming "Verlassen" must bring back the QR start screen and clear the remembered
            // server, which is read back as a null baseUrlString.
            click("Verlassen")
            await("Scanne den QR-Code deines Turniers, um loszulegen.")
            assertNull(KnownServerStore.baseUrlString)
        }
    }

    @Test
    fun tournamentDashboardShowsEachFormatAndRefreshes() {
        launchApp(spectatorLink("tournament", 101)).use {
            await("12 (+1)")
            compose.onNodeWithText("Dieter Hahn").assertExists()
            // A player of flight 2 enters hole 1; the refresh shows it.
            runBlocking {
                // A second client on the same baseUrl acts as the player, with a token of its own.
                // runBlocking holds the test here until the score is stored, so the
                // "Aktualisieren" click below cannot run ahead of it.
                val api = GlsApiClient(server.baseUrl)
                val token = api.login("ZS-HERBST-24", "08:10", "3456").token
                api.saveScore(token, 101, 1004, 1, 5)
            }
            click("Aktualisieren")
            await("Flight 2 · Thru 1")
            await("5 (+1)")
            compose.onNodeWithContentDescription("Zurück").performClick()

            click("Herbstpreis Stableford")
            await("Flight 1 · Thru 0")
            compose.onNodeWithContentDescription("Zurück").performClick()
            click("Clubmatch Einzel")
            await("Frank Meier  –  Gerd Lange")
            // The pairing label, with two spaces either side of the dash, must occur exactly
            // twice. Counting fetched nodes allows several matches, where onNodeWithText would
            // fail on more than one.
            assertEquals(2, compose.onAllNodesWithText("Team Ost  –  Team West").fetchSemanticsNodes().size)
            compose.onNodeWithContentDescription("Zurück").performClick()
            click("Scramble-Cup")
            await("Team Adler")
            compose.onNodeWithText("Team Falke").assertExists()
            assertTrue(compose.onAllNodesWithContentDescription("Turnier sperren").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun organiserLocksTheTournamentAndOpensScoring() {
        launchApp(null).use {
            await("Weitere Turniere")
            click("Weitere Turniere")
            await("Link ausfüllen")
            // Everything from the last "/club" is replaced by "/login", so a baseUrl ending in
            // /club gives the same address ending in /login. A baseUrl without "/club" would be
            // kept whole, with "/login" appended.
            compose.onNode(hasSetTextAction()).performTextInput(server.baseUrl.substringBeforeLast("/club") + "/login")
            click("Weiter")
            await("Benutzername")
            compose.typeInto("Benutzername", "orga")
            compose.typeInto("Passwort", "Turnier-2024")
            click("Anmelden")
            await("Clubmatch Einzel")
            click("Clubmatch Einzel")
            await("Frank Meier  –  Gerd Lange")

            compose.onNodeWithContentDescription("Turnier sperren").performClick()
            compose.waitUntil(15_000) {
                compose.onAllNodes(hasContentDescription("Turnier entsperren")).fetchSemanticsNodes().isNotEmpty()
            }
            // The lock must also reach the server: the tournament with id 103 has to read locked,
            // and first throws if no tournament has that id.
            val locked = runBlocking { GlsApiClient(server.baseUrl).fetchTournaments().first { it.id == 103 }.locked }
            assertTrue(locked)

            compose.onAllNodesWithContentDescription("Ergebnisse erfassen")[0].performClick()
            await("Scorecard")
        }
    }

    @Test
    fun eventDashboardShowsTheTeamScoreboardOrTheRanking() {
        launchApp(spectatorLink("event", 2)).use { app ->
            await("Team Ost")
            compose.onNodeWithText("Team West").assertExists()
            compose.onNodeWithText("Clubmatch Einzel").assertExists()
            compose.onNodeWithText("Frank Meier").assertExists()
            back(app)
            click("Herbstpreis 2024")
            await("Anna Becker")
            await("1 Runde", substring = true)
        }
    }

    @Test
    fun holeDetailsOfAPlayerAMatchAndATeam() {
        launchApp(spectatorLink("tournament", 101)).use { app ->
            click("Anna Becker")
            await("Löcher")
            // The gross total stands above its label.
            val label = compose.onNodeWithText("Brutto").fetchSemanticsNode().boundsInRoot
            assertTrue(compose.onAllNodesWithText("12").fetchSemanticsNodes().any {
                it.boundsInRoot.bottom <= label.top + 1 && it.boundsInRoot.center.x in label.left..label.right
            })
            // Two back presses leave the hole details and then the dashboard before "Clubmatch
            // Einzel" can be clicked.
            back(app)
            back(app)

            click("Clubmatch Einzel")
            await("Frank Meier  –  Gerd Lange")
            click("Frank Meier  –  Gerd Lange")
            await("TOTAL")
            // Holes 1-9 are summed under OUT (left), holes 10-18 under IN.
            val out = compose.onNodeWithText("OUT").fetchSemanticsNode().positionInRoot.x
            val inn = compose.onNodeWithText("IN").fetchSemanticsNode().positionInRoot.x
            assertTrue(out < inn)
            back(app)
            back(app)

            click("Scramble-Cup")
            await("Team Adler")
            click("Team Adler")
            // Thru and gross share one text with two spaces around the dot, so only part of it is
            // matched. The team's players must then appear as one exact, comma-separated text.
            await("Thru 2/18  ·  Brutto 8", substring = true)
            compose.onNodeWithText("Jan Peters, Katrin Sommer").assertExists()
        }
    }
}
