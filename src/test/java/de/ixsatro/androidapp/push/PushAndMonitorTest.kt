package de.ixsatro.androidapp.push

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.MainActivity
import de.ixsatro.androidapp.R
import de.ixsatro.androidapp.awaitGone
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.shell.AppProcess
import de.ixsatro.androidapp.shows
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.Fcm
import stubs.host.Host
import stubs.server.ClubServer

/** Issue 13: push messages, token registration and the tournament monitor. */
@RunWith(RobolectricTestRunner::class)
class PushAndMonitorTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before fun freshProcess() = AppProcess.fresh()

    /** Anna Becker (tournament 101, 08:00) logs in through her tournament link. */
    private fun loginAnna(server: ClubServer): ActivityScenario<MainActivity> {
        val scenario = launchApp(server.tournamentLink("ZS-HERBST-24"))
        compose.typeInto("Code", "4711")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        compose.awaitText("Abmelden")
        return scenario
    }

    private fun organiserLocks(server: ClubServer, locked: Boolean) = runBlocking {
        val api = GlsApiClient(server.baseUrl)
        api.captainToggleTournamentLocked(api.loginWp("orga", "Turnier-2024").token, 1, 101, locked)
    }

    @Test
    fun pushShowsNotificationWhoseTapOpensTheApp() {
        Host.start()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Fcm.deliver(title = "Gewitter", body = "Bitte sofort das Spiel unterbrechen.")
        var shown = notifications.single()
        assertEquals("Gewitter", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Bitte sofort das Spiel unterbrechen.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        Fcm.deliver(data = mapOf("message" to "Kaffee am 10. Abschlag"))
        shown = notifications.single()
        assertTrue(shown.extras.getString(Notification.EXTRA_TITLE)!!.startsWith(app.getString(R.string.app_name)))
        assertEquals("Kaffee am 10. Abschlag", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        shown.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        ActivityScenario.launch<MainActivity>(opened)
        compose.awaitText("Weitere Turniere")
    }

    @Test
    fun scoreUpdatePushReloadsTheOpenListWithoutNotification() {
        val server = Host.start()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // An unknown spectator id leaves the app on the club's tournaments list.
        launchApp("${server.baseUrl}/?gls_view=tournament&gls_view_id=999")
        compose.awaitText("Herbstpreis Zählspiel")
        organiserLocks(server, true)
        Fcm.deliver(data = mapOf("type" to "score_update"))
        // Well before the list's own next poll (8 s).
        compose.awaitText("Gesperrt", timeoutMs = 3_000)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun newTokenIsRegisteredForTheTournamentAndLogoutRemovesIt() {
        val server = Host.start()
        loginAnna(server)
        Fcm.newToken("geraet-token-1")
        compose.waitUntil(10_000) { server.pushTokens() == mapOf("geraet-token-1" to 101) }
        compose.clickText("Abmelden")
        compose.waitUntil(10_000) { server.pushTokens().isEmpty() }
    }

    @Test
    fun lockAndForcedLogoutEndTheSessionWithADialog() {
        val server = Host.start()
        loginAnna(server)
        organiserLocks(server, true)
        compose.awaitText("Turnier geschlossen", timeoutMs = 20_000)
        compose.clickText("OK")
        compose.awaitText("Herbstpreis Zählspiel")
        assertFalse(compose.shows("Abmelden"))
        organiserLocks(server, false)
        compose.clickText("Per Link anmelden")
        compose.typeInto("Link", server.tournamentLink("ZS-HERBST-24"))
        compose.clickText("Weiter")
        compose.typeInto("Code", "4711")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        compose.awaitText("Abmelden")
        server.forceLogout(101, 1001)
        compose.awaitText("Aus Turnier entfernt", timeoutMs = 20_000)
        compose.clickText("OK")
        compose.awaitText("Herbstpreis Zählspiel")
        assertFalse(compose.shows("Abmelden"))
    }

    @Test
    fun personalMessageShowsAsBannerUntilDismissedOnTheServer() {
        val server = Host.start()
        loginAnna(server)
        val api = GlsApiClient(server.baseUrl)
        runBlocking { api.sendRefereeMessage(api.loginWp("schiri", "Pfeife-2024").token, 101, "1001", "Bitte Tempo halten") }
        compose.awaitText("Bitte Tempo halten", timeoutMs = 20_000)
        compose.clickText("OK")
        compose.awaitGone("Bitte Tempo halten")
        val status = runBlocking { api.fetchScoringStatus(api.login("ZS-HERBST-24", "08:00", "4711").token, 101) }
        assertNull(status.personalMessage)
        Thread.sleep(7_000)
        compose.waitForIdle()
        assertFalse(compose.shows("Bitte Tempo halten"))
    }
}
