/*
 * Logs players in with loginPlayer from a tournament link and drives their scorecard for stroke
 * play, Stableford, match play and scramble. Each write is checked on the ClubServer through a
 * separate GlsApiClient. Each test starts its own server, and closeApp ends the session and
 * forgets the server before the next test. The stroke-play test also follows the card's links to
 * the leaderboard, the event ranking and the electronic scorecard, using the system back key
 * between them.
 */
package de.ixsatro.androidapp.ui.scoring

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import de.ixsatro.androidapp.awaitGone
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.data.network.GlsApiClient
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import androidx.test.core.app.ActivityScenario
import de.ixsatro.androidapp.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.host.Host

/** Job 2: the player's scorecard, its writes (checked on the server) and the links it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ScoringTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    private var app: ActivityScenario<MainActivity>? = null

    @After fun closeApp() = app.closeAndEndSession()

    @Test
    fun strokeplayCardOpensAtNextHoleSavesClearsAndOpensDashboards() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        // Tee time 08:00 is the time the login screen already shows, so loginPlayer skips the time
        // picker here.
        app = compose.loginPlayer(server, "ZS-HERBST-24", "08:00", "4711")
        compose.awaitText("Loch 4")
        // One save per player of the hole; each goes to the leaderboard.
        repeat(3) { compose.tap("Speichern", it) }
        // Every group-11 row must read thru 4 once the three saves arrive. all is also true when
        // there are no rows, so the check relies on group 11 being listed.
        compose.waitUntil(15_000) { runBlocking { api.fetchLeaderboard(101) }.rows.filter { it.groupId == 11 }.all { it.thru == 4 } }
        compose.tap("Löschen", 0)
        // Clearing the first player's hole 4 must both drop thru back to 3 and remove that hole's
        // score, which is then read as null.
        compose.waitUntil(15_000) { runBlocking { api.fetchPlayerHoleDetail(101, 1001) }.thru == 3 }
        assertNull(runBlocking { api.fetchPlayerHoleDetail(101, 1001) }.scores["4"])

        compose.tap("Leaderboard")
        // Waiting for "Speichern" to vanish makes sure the scorecard has been left before the
        // tournament title is looked for.
        compose.awaitGone("Speichern")
        compose.awaitText("Herbstpreis Zählspiel")
        app!!.back()
        compose.tap("Event-Wertung")
        compose.awaitText("Herbstpreis 2024")
        app!!.back()
        compose.tap("E-Scorecard")
        compose.awaitText("Meine Karte")
    }

    @Test
    fun stablefordPlayerPicksUp() {
        val server = Host.start()
        // A tee time other than 08:00 goes through the time picker in loginPlayer, set here to
        // hour 9, minute 0.
        app = compose.loginPlayer(server, "SF-HERBST-24", "09:00", "4712")
        compose.awaitText("Loch 1")
        compose.tap("Aufheben", 0)
        compose.awaitText("Aufgehoben")
        compose.waitUntil(15_000) { runBlocking { GlsApiClient(server.baseUrl).fetchPlayerHoleDetail(102, 2001) }.pickedUpHoles?.get("1") == true }
    }

    @Test
    fun matchplayHoleResultAndScorecardPdf() {
        val server = Host.start()
        app = compose.loginPlayer(server, "MP-CLUB-24", "10:00", "1111")
        compose.awaitText("Loch 5")
        compose.tap("Geteilt")
        compose.waitUntil(15_000) { runBlocking { GlsApiClient(server.baseUrl).fetchMatchHoleDetail(103, 31) }.results["5"] == "halved" }
        compose.tap("Matchplay-Scorecard (PDF)")
        compose.awaitText("Zum Vergrößern", substring = true)
    }

    @Test
    fun scrambleTeamStrokesPickUpAndScorecardPdf() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        app = compose.loginPlayer(server, "SC-CUP-24", "11:00", "5555")
        compose.awaitText("Loch 3")
        compose.tap("+")
        compose.tap("Speichern")
        // The par of hole 3 is read from the server rather than written into the test. One "+"
        // before saving must give par + 1, so the stroke field is expected to start at par; with
        // par 4, the wait expects 5. !! fails if hole "3" is missing.
        val par3 = runBlocking { api.fetchScrambleHoleDetail(104, 41) }.holes["3"]!!.par
        compose.waitUntil(15_000) { runBlocking { api.fetchScrambleHoleDetail(104, 41) }.scores["3"] == par3 + 1 }
        compose.onNodeWithContentDescription("Nächstes Loch").performClick()
        compose.awaitText("Loch 4")
        compose.tap("Aufheben")
        compose.waitUntil(15_000) { runBlocking { api.fetchScrambleHoleDetail(104, 41) }.pickedUpHoles?.get("4") == true }
        compose.tap("Scramble-Scorecard (PDF)")
        compose.awaitText("Zum Vergrößern", substring = true)
    }
}
