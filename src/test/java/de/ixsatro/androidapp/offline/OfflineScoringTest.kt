/*
 * Drives scoring through the UI while Host.network switches the stub host's network off and back
 * on, and checks the server through a separate GlsApiClient. Each test logs a player in and saves
 * while offline until the Offline gespeichert counter shows the queue. Where the case needs it, an
 * organiser token then changes the server in the meantime. Turning the network back on shows the
 * flush, a conflict sheet or the lock notice. A tall screen qualifier and a StandardTestDispatcher
 * apply to every test, and the activity opened at login is closed after each one.
 */
package de.ixsatro.androidapp.offline

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import de.ixsatro.androidapp.awaitGone
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.ui.scoring.loginPlayer
import de.ixsatro.androidapp.ui.scoring.tap
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import androidx.test.core.app.ActivityScenario
import de.ixsatro.androidapp.MainActivity
import de.ixsatro.androidapp.ui.scoring.closeAndEndSession
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.host.Host

/** Job 3: saves without network wait on the device, are sent when it returns, and conflicts or a lock show. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class OfflineScoringTest {
    /**
     * Passing a dispatcher to createEmptyComposeRule uses an overload that needs the
     * ExperimentalTestApi opt-in.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * Null until loginPlayer returns the scenario that closeApp later ends.
     */
    private var app: ActivityScenario<MainActivity>? = null

    @After fun closeApp() = app.closeAndEndSession()

    /**
     * Logs in as the website organiser; that token changes scores, results or the lock on the
     * server while the device still holds its queue.
     */
    private fun orga(api: GlsApiClient) = runBlocking { api.loginWp("orga", "Turnier-2024").token }

    @Test
    fun savesWithoutNetworkAreQueuedAndSentWhenItReturns() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        app = compose.loginPlayer(server, "ZS-HERBST-24", "08:00", "4711")
        compose.awaitText("Loch 4")
        Host.network(false)
        // Two saves while offline, so the counter must reach 2.
        compose.tap("Speichern", 0)
        compose.tap("Speichern", 1)
        compose.awaitText("Offline gespeichert: 2", substring = true)
        // The screen already shows Loch 4, yet thru on the server is still 3, so neither offline
        // save has arrived.
        assertEquals(3, runBlocking { api.fetchPlayerHoleDetail(101, 1001) }.thru)

        Host.network(true)
        compose.awaitGone("Offline gespeichert", substring = true)
        // Both players of group 11 must reach thru 4 on the leaderboard; the poll gives the flush
        // 15 s.
        compose.waitUntil(15_000) { runBlocking { api.fetchLeaderboard(101) }.rows.count { it.groupId == 11 && it.thru == 4 } == 2 }
    }

    @Test
    fun scoresChangedMeanwhileOpenTheConflictSheetKeepMineAndDiscardMine() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        app = compose.loginPlayer(server, "SF-HERBST-24", "09:00", "4712")
        compose.awaitText("Loch 1")
        Host.network(false)
        compose.tap("Speichern", 0)
        compose.tap("Speichern", 1)
        compose.awaitText("Offline gespeichert: 2", substring = true)
        val orga = orga(api)
        // While the device still holds its own entries, the organiser writes other values for hole
        // 1 (9 and 8) for both players.
        runBlocking { api.saveScore(orga, 102, 2001, 1, 9); api.saveScore(orga, 102, 2002, 1, 8) }

        Host.network(true)
        compose.awaitText("Unterschiedliche Werte: Anna Becker - Loch 1")
        // The conflicts come one after the other: the first player keeps the device's value, and
        // the second takes the server's.
        compose.clickText("Meine Eingabe übernehmen")
        compose.awaitText("Unterschiedliche Werte: Bernd Krüger - Loch 1")
        compose.clickText("Server-Wert übernehmen")
        compose.awaitGone("Offline gespeichert", substring = true)
        // The kept value is asserted to equal the hole's par, so the device must have saved par;
        // the second player keeps the server's 8.
        val par = runBlocking { api.fetchPlayerHoleDetail(102, 2001) }.holes["1"]!!.par
        assertEquals(par, runBlocking { api.fetchPlayerHoleDetail(102, 2001) }.scores["1"])
        assertEquals(8, runBlocking { api.fetchPlayerHoleDetail(102, 2002) }.scores["1"])
    }

    @Test
    fun matchResultChangedMeanwhileOpensTheMatchConflictSheet() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        app = compose.loginPlayer(server, "MP-CLUB-24", "10:00", "1111")
        compose.awaitText("Loch 5")
        Host.network(false)
        // Geteilt queues hole 5 as halved; the organiser then records result a for the same hole.
        compose.tap("Geteilt")
        compose.awaitText("Offline gespeichert: 1", substring = true)
        runBlocking { api.saveMatchResult(orga(api), 103, 31, 5, "a") }

        Host.network(true)
        compose.awaitText("Unterschiedliche Ergebnisse für Loch 5")
        compose.clickText("Meine Eingabe übernehmen")
        // Keeping the device's entry overwrites the organiser's a with halved.
        compose.waitUntil(15_000) { runBlocking { api.fetchMatchHoleDetail(103, 31) }.results["5"] == "halved" }
    }

    @Test
    fun tournamentLockedMeanwhileShowsTheLockedNotice() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        app = compose.loginPlayer(server, "ZS-HERBST-24", "08:10", "3456")
        compose.awaitText("Loch 1")
        Host.network(false)
        compose.tap("Speichern", 0)
        compose.awaitText("Offline gespeichert: 1", substring = true)
        // The organiser locks tournament 101 while the save waits on the device.
        runBlocking { api.captainToggleTournamentLocked(orga(api), 0, 101, true) }

        Host.network(true)
        // The flush finds the lock before sending: the entry stays on the device.
        compose.awaitText("Turnier gesperrt")
        compose.awaitText("Offline gespeichert: 1", substring = true)
        // thru 0 for this player: nothing from the queue reached the server.
        assertEquals(0, runBlocking { api.fetchPlayerHoleDetail(101, 1004) }.thru)
    }
}
