/*
 * Logs the organiser in through the website login and drives the group scoring screen reached from
 * a tournament dashboard. Each save, pick-up, hole result and clear is confirmed on the ClubServer
 * through a separate GlsApiClient. openAdminScoring ends by opening a scoring icon, so each test
 * only waits for its first hole label. closeApp in @After calls closeAndEndSession so that login
 * and server do not carry into the next test.
 */
package de.ixsatro.androidapp.ui.scoring

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.typeInto
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.test.core.app.ActivityScenario
import de.ixsatro.androidapp.MainActivity
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.host.Host
import stubs.server.ClubServer

/** Job 4: the organiser scores a group from the tournament dashboard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AdminScoringTest {
    /**
     * The rule's effects run on a StandardTestDispatcher, which queues them instead of running
     * them at once.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    private var app: ActivityScenario<MainActivity>? = null

    @After fun closeApp() = app.closeAndEndSession()

    /** The organiser's website login, then the first group's scoring icon ([icon]) on [tournament]'s dashboard. */
    private fun openAdminScoring(server: ClubServer, tournament: String, icon: String) {
        app = launchApp()
        compose.clickText("Weitere Turniere")
        // removeSuffix strips "/club" only from the end of baseUrl before "/login" is appended; a
        // baseUrl that does not end in /club is kept whole.
        compose.typeInto("Link", server.baseUrl.removeSuffix("/club") + "/login")
        compose.clickText("Weiter")
        compose.typeInto("Benutzername", "orga")
        compose.typeInto("Passwort", "Turnier-2024")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        compose.clickText(tournament)
        // waitUntil throws after 15 000 ms if no icon has appeared, so index 0 is read only from a
        // non-empty list.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(icon).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(icon)[0].performClick()
    }

    @Test
    fun organiserEntersPicksUpAndClearsAGroupsScores() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        openAdminScoring(server, "Herbstpreis Stableford", "Scores erfassen")
        compose.awaitText("Loch 1")
        compose.tap("Speichern", 0)
        compose.tap("Aufheben", 1)
        // Both must hold at once: player 2001's hole 1 score is 4, and player 2002's hole 1 is
        // picked up. A null pickedUpHoles map or a missing key gives false, and the wait goes on.
        compose.waitUntil(15_000) {
            runBlocking { api.fetchPlayerHoleDetail(102, 2001).scores["1"] == 4 && api.fetchPlayerHoleDetail(102, 2002).pickedUpHoles?.get("1") == true }
        }
        compose.tap("Löschen", 0)
        compose.waitUntil(15_000) { runBlocking { api.fetchPlayerHoleDetail(102, 2001) }.thru == 0 }
    }

    @Test
    fun organiserSetsAndClearsAMatchsHoleResult() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        openAdminScoring(server, "Clubmatch Einzel", "Ergebnisse erfassen")
        compose.awaitText("Loch 5")
        compose.tap("Geteilt")
        compose.waitUntil(15_000) { runBlocking { api.fetchMatchHoleDetail(103, 31) }.results["5"] == "halved" }
        compose.tap("Löschen")
        // Hole results are keyed by hole number as text; after "Löschen", the entry for "5" must
        // be gone and read as null.
        compose.waitUntil(15_000) { runBlocking { api.fetchMatchHoleDetail(103, 31) }.results["5"] == null }
    }
}
