/*
 * Logs in as a player and as a captain against a freshly started host and checks the home each of
 * them sees. It also checks that logging out ends the session on both the device and the server.
 * The scenario kept in app is closed after each test through closeAndEndSession, so no session
 * carries into the next test.
 */
package de.ixsatro.androidapp.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import de.ixsatro.androidapp.ui.scoring.loginPlayer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.test.core.app.ActivityScenario
import de.ixsatro.androidapp.MainActivity
import de.ixsatro.androidapp.ui.scoring.closeAndEndSession
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.Host

/** Job 1: the home after login shows the player's scoring or the captain's matches; "Abmelden" ends the session. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(kotlinx.coroutines.test.StandardTestDispatcher())
    private var app: ActivityScenario<MainActivity>? = null

    @After fun closeApp() = app.closeAndEndSession()

    @Test
    fun playerSeesScoringAndLogsOutOnServerAndDevice() {
        val server = Host.start()
        app = compose.loginPlayer(server, "ZS-HERBST-24", "08:00", "4711")
        compose.awaitText("Loch 4")
        compose.awaitText("Herbstpreis Zählspiel")
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Kept so the test can show later that the server no longer accepts it.
        val token = AuthSession.bearerToken(context)!!

        compose.clickText("Abmelden")
        compose.awaitText("Turniere")
        // After logout the device holds no token.
        assertNull(AuthSession.bearerToken(context))
        val rejected = runCatching { runBlocking { GlsApiClient(server.baseUrl).fetchScoringStatus(token, 101) } }
        // The server rejects the old token, so the call fails.
        assertTrue(rejected.isFailure)
    }

    @Test
    fun captainSeesTheMatches() {
        val server = Host.start()
        app = launchApp(server.tournamentLink("MP-CLUB-24"))
        compose.awaitText("Ich bin Kapitän/in")
        // The toggle switches the login from the player's code to the captain's e-mail.
        compose.onNode(isToggleable()).performClick()
        compose.typeInto("E-Mail", "kapitaen.ost@gc-amsee.example")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        compose.awaitText("Begegnungen")
        compose.awaitText("Frank Meier", substring = true)
        compose.awaitText("Abmelden")
    }
}
