/*
 * Signs a referee in through the app's own login and checks each referee action twice: on screen
 * through Compose semantics, and on the ClubServer through a separate GlsApiClient holding the
 * referee's or a player's token. Every test starts with loginAsReferee. It starts the server,
 * opens a tournament link once, starts again from the launcher, logs out any earlier session and
 * then logs in. until, waitFor and scrollTo retry their check and let the UI go idle before each
 * try.
 */
package de.ixsatro.androidapp.ui.referee

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.GlsApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.host.Fcm
import stubs.host.Host
import stubs.server.ClubServer

/**
 * Referee's jobs: the club's QR link once (the app remembers the server), then the app from the launcher,
 * "Schiedsrichter-Login" with the website account, against the server stand-in.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
class RefereeJobsTest {
    // Effects and the screens' coroutine scopes run on the main looper, as on a device.
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)
    private lateinit var server: ClubServer
    private lateinit var api: GlsApiClient
    private var scenario: ActivityScenario<Activity>? = null

    @After
    fun close() {
        // Closes only the activity kept here; the first, link-opened launch in loginAsReferee is
        // closed by its own use block.
        scenario?.close()
    }

    /**
     * Waits up to 10 000 ms and calls waitForIdle before each check so pending composition
     * settles. The condition may itself make a blocking server call, as dashboard() does.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    private fun waitFor(m: SemanticsMatcher) = until { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Looks once without waiting, so a negative check built on it reflects only the screen at that
     * moment.
     */
    private fun exists(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()

    private fun launch(link: String?): ActivityScenario<Activity> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The package's launcher intent starts the app as the launcher icon would; !! throws if
        // the package has no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // With a link, the same launcher intent becomes ACTION_VIEW carrying that URI; with null,
        // it stays a plain launcher start.
        link?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        return ActivityScenario.launch(intent)
    }

    private fun loginAsReferee() {
        server = Host.start()
        api = GlsApiClient(server.baseUrl)
        // The link launch only has to reach the "Code" screen. use closes it before the launcher
        // start, so one activity of this test is open at a time.
        launch("${server.baseUrl}?t=ZS-HERBST-24").use { waitFor(hasText("Code")) }
        scenario = launch(null)
        waitFor(hasText("Schiedsrichter-Login") or hasText("Abmelden"))
        // A session left from before is logged out first.
        if (exists(hasText("Abmelden"))) compose.onNodeWithText("Abmelden").performClick()
        waitFor(hasText("Schiedsrichter-Login"))
        compose.onNodeWithText("Schiedsrichter-Login").performClick()
        waitFor(hasText("Benutzername"))
        // The fields are found by order among nodes that take text: the first gets the user name
        // and the second the password.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("schiri")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Pfeife-2024")
        // Requiring a click action keeps any other "Anmelden" text out of the match, since onNode
        // fails when more than one node matches.
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        scrollTo(hasText("Thru 3"))
    }

    /** Scrolls the referee list to the first item that matches, once it is there. */
    private fun scrollTo(m: SemanticsMatcher, ms: Long = 10_000) = compose.waitUntil(ms) {
        compose.waitForIdle()
        // runCatching turns a failed scroll into false, as when no scrollable list or no matching
        // item exists yet, so waitUntil tries again until ms runs out.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(m) }.isSuccess
    }

    /**
     * lazy defers the website login to the first dashboard() call, which comes after
     * loginAsReferee has set api; the token is then reused for the rest of the test.
     */
    private val refereeToken by lazy { runBlocking { api.loginWp("schiri", "Pfeife-2024").token } }

    private fun dashboard() = runBlocking { api.fetchRefereeDashboard(refereeToken, 101) }

    private fun playerToken(access: String, tee: String, code: String) = runBlocking { api.login(access, tee, code).token }

    /**
     * Null when the player has no personal message, which lets a test check that a message reached
     * one player only.
     */
    private fun personalMessage(token: String) = runBlocking { api.fetchScoringStatus(token, 101).personalMessage?.text }

    @Test
    fun picksATournamentAndItsPaceListReloadsOnAScoreUpdatePush() {
        loginAsReferee()
        scrollTo(hasText("Herbstpreis Zählspiel"))
        // Clicking the current tournament's name and then "Herbstpreis Stableford" switches the
        // list. "Thru 0" appearing while "Thru 3" is gone shows that the list now holds the other
        // tournament.
        compose.onNodeWithText("Herbstpreis Zählspiel").performClick()
        compose.onNodeWithText("Herbstpreis Stableford").performClick()
        scrollTo(hasText("Thru 0"))
        assertFalse(exists(hasText("Thru 3")))
        // A player scores hole 1; the server's push reloads the list before the next poll.
        runBlocking { api.saveScore(playerToken("SF-HERBST-24", "09:10", "3457"), 102, 2004, 1, 5) }
        Fcm.deliver(mapOf("type" to "score_update"))
        scrollTo(hasText("Thru 1"), 5_000)
    }

    @Test
    fun warnsAGroupAndTakesTheWarningBack() {
        loginAsReferee()
        scrollTo(hasText("Verwarnung"))
        compose.onAllNodesWithText("Verwarnung").onFirst().performClick()
        // toSet() == setOf(11) demands that exactly group 11 is warned on the server, so a click
        // that also warned another group would not satisfy it.
        until { dashboard().rows.filter { it.warned }.map { it.groupId }.toSet() == setOf(11) }
        waitFor(hasText("Verwarnung aufheben"))
        compose.onAllNodesWithText("Verwarnung aufheben").onFirst().performClick()
        until { dashboard().rows.none { it.warned } }
        waitFor(hasText("Verwarnung"))
    }

    @Test
    fun setsAnAlertForAllPlayersAndClearsIt() {
        loginAsReferee()
        // Each triple holds a button, the alertStatus the server must then report and the status
        // line the screen must show. Order matters, because the last triple clears what the first
        // two set.
        for ((button, status, label) in listOf(
            Triple("Gewitter", "weather", "Gewitter-Unterbrechung aktiv"),
            Triple("Abbruch", "aborted", "Turnier abgebrochen"),
            Triple("Hinweis aufheben", "none", "Kein Hinweis aktiv"),
        )) {
            scrollTo(hasText(button))
            compose.onNodeWithText(button).performClick()
            compose.onNodeWithText("Ja").performClick()
            until { dashboard().tournament?.alertStatus == status }
            waitFor(hasText("Aktueller Status: $label"))
        }
    }

    @Test
    fun sendsAMessageToOnePlayerOrToAllButNoEmptyOne() {
        loginAsReferee()
        val anna = playerToken("ZS-HERBST-24", "08:00", "4711")
        val dieter = playerToken("ZS-HERBST-24", "08:10", "3456")
        scrollTo(hasText("Individuelle Nachricht"))
        compose.onAllNodesWithText("Spieler").onFirst().performClick()
        compose.onNodeWithText("Anna Becker (Flight 1)").performClick()
        compose.onNodeWithText("Senden").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("Senden").assertIsNotEnabled()
        // Text of only spaces must still leave "Senden" disabled. performTextReplacement then
        // swaps the spaces for the message instead of appending to them.
        compose.onNode(hasSetTextAction()).performTextReplacement("Bitte Tempo!")
        compose.onNodeWithText("Senden").assertIsEnabled().performClick()
        until { personalMessage(anna) == "Bitte Tempo!" }
        assertNull(personalMessage(dieter))

        compose.onNodeWithText("Anna Becker (Flight 1)").performClick()
        compose.onNodeWithText("🔊 Alle Spieler des Turniers").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Gewitter naht")
        compose.onNodeWithText("Senden").performClick()
        compose.onNodeWithText("Ja, an alle senden").performClick()
        until { personalMessage(dieter) == "Gewitter naht" }
        assertEquals("Gewitter naht", personalMessage(anna))
    }

    @Test
    fun showsWhyTheTournamentListFailedToLoad() {
        loginAsReferee()
        scenario?.close()
        // The club's server is down when the app starts again at the referee screen.
        server.stop()
        scenario = launch(null)
        // The screen must show an error containing the server's address, and not the empty-list
        // text "Es gibt aktuell kein aktives Turnier.".
        waitFor(hasText("127.0.0.1", substring = true))
        assertFalse(exists(hasText("Es gibt aktuell kein aktives Turnier.")))
    }

    @Test
    fun logsOutBackToTheTournamentsList() {
        loginAsReferee()
        compose.onNodeWithText("Abmelden").performClick()
        waitFor(hasText("Schiedsrichter-Login"))
        assertFalse(AuthSession.isLoggedIn)
    }
}
