/*
 * Tests the app's start under Robolectric: which screen a cold start opens, depending on the
 * stored session and known server. It also covers how tournament and spectator links reach the app
 * at launch and while it runs, the start screen's links and offline state, and the crash screen.
 * Each test starts from AppProcess.fresh and a freshly started host. AppProcess.restart ends the
 * process but keeps the stored preference files, which is how restored sessions and known servers
 * are checked. External pages and the crash screen are read from Robolectric's record of started
 * intents.
 */
package de.ixsatro.androidapp.shell

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import de.ixsatro.androidapp.MainActivity
import de.ixsatro.androidapp.awaitGone
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.crash.CrashActivity
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.Host
import stubs.server.ClubServer

/** Issue 6: the app's start, its first screen, links into the running app and the crash screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Waits for the text first and matches only clickable nodes, so a label with the same text is
     * not pressed.
     */
    private fun ComposeTestRule.clickButton(text: String) {
        awaitText(text)
        onNode(hasText(text) and hasClickAction()).performClick()
    }

    @Before fun freshProcess() = AppProcess.fresh()

    /** An app link reaching the running (singleTask) activity, as the OS hands it over. */
    private fun ActivityScenario<MainActivity>.openLink(link: String) = onActivity {
        // Delivers the link to the existing activity through onNewIntent, as the OS does for a
        // running singleTask activity, without creating a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /** A club's server becomes known through its tournament link; the next start opens its tournaments list. */
    private fun knownServerAfterRestart(server: ClubServer): ActivityScenario<MainActivity> {
        // Opening the tournament link makes its server known; waiting for the code field ensures
        // this has happened before the restart.
        val app = launchApp(server.tournamentLink("ZS-HERBST-24"))
        compose.awaitText("Code")
        return AppProcess.restart(app).also { compose.awaitText("Herbstpreis Zählspiel") }
    }

    /**
     * The website-user login, used by referees and organisers alike.
     */
    private fun websiteLogin(user: String, password: String) {
        compose.clickText("Schiedsrichter-Login")
        compose.typeInto("Benutzername", user)
        compose.typeInto("Passwort", password)
        compose.clickButton("Anmelden")
    }

    @Test
    fun noSessionStartsOnStartScreenAndAPlayersStoredSessionOnTheHome() {
        val server = Host.start()
        var app = launchApp()
        // No link and no stored session, so the start screen opens.
        compose.awaitText("Weitere Turniere")
        app.close()
        app = launchApp(server.tournamentLink("ZS-HERBST-24"))
        compose.typeInto("Code", "4711")
        compose.clickButton("Anmelden")
        compose.awaitText("Abmelden")
        // After a restart the home loads the group with the token from the encrypted store.
        AppProcess.restart(app)
        compose.awaitText("Abmelden")
        // A name from the player's group appears only once the group has loaded with the restored
        // token.
        compose.awaitText("Bernd Krüger", substring = true)
    }

    @Test
    fun knownServerStartsOnItsListAndARefereeOnTheRefereeScreen() {
        val server = Host.start()
        val app = knownServerAfterRestart(server)
        websiteLogin("schiri", "Pfeife-2024")
        compose.awaitText("Schiri")
        AppProcess.restart(app)
        // A referee's website login survives the restart, and the referee screen opens directly.
        compose.awaitText("Schiri")
    }

    @Test
    fun organiserStartsOnTheTournamentsList() {
        val server = Host.start()
        var app = knownServerAfterRestart(server)
        websiteLogin("orga", "Turnier-2024")
        compose.awaitText("Herbstpreis Zählspiel")
        app = AppProcess.restart(app)
        // Logged in as a website user, the referee screen opens without a login.
        compose.clickText("Schiedsrichter-Login")
        compose.awaitText("Schiri")
    }

    @Test
    fun startScreenOpensScannerLinkEntryAndLegalPagesAndWaitsForNetwork() {
        Host.start()
        launchApp()
        compose.clickText("QR-Code scannen")
        compose.awaitText("Kamera öffnen")
        compose.clickText("Zurück")
        compose.clickText("Weitere Turniere")
        compose.awaitText("Link ausfüllen")
        compose.clickText("Abbrechen")
        val app = ApplicationProvider.getApplicationContext<Application>()
        compose.clickText("Impressum")
        // Each legal link starts an external VIEW intent with a fixed page; every
        // nextStartedActivity call takes one recorded start.
        assertEquals("https://tournament-service.example/impressum/", shadowOf(app).nextStartedActivity.dataString)
        compose.clickText("Datenschutzerklärung")
        val privacy = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https://tournament-service.example/datenschutzerklaerung/", privacy.dataString)
        // Offline, the start screen must show a notice and disable both entries that need the
        // network.
        Host.network(online = false)
        compose.awaitText("Keine Internetverbindung", substring = true)
        compose.onNode(hasText("QR-Code scannen") and hasClickAction()).assertIsNotEnabled()
        compose.onNode(hasText("Weitere Turniere") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun tournamentLinkOpensTheLoginOfItsServerAtLaunchAndWhileRunning() {
        val server = Host.start()
        // The server's own answer to a wrong code shows that the login asks that server with that token.
        var app = launchApp(server.tournamentLink("ZS-HERBST-24"))
        compose.typeInto("Code", "0000")
        compose.clickButton("Anmelden")
        compose.awaitText("Abschlagzeit oder Code ist falsch.")
        app.close()
        // With its server now known, the launch opens that server's list.
        app = launchApp()
        compose.awaitText("Herbstpreis Zählspiel")
        // A link arriving while the app runs must open the login of the other tournament it names.
        app.openLink(server.tournamentLink("SF-HERBST-24"))
        compose.typeInto("Code", "4711")
        compose.clickButton("Anmelden")
        // The code that worked for the first tournament is refused by this one, so the login asked
        // the second tournament.
        compose.awaitText("Abschlagzeit oder Code ist falsch.")
    }

    @Test
    fun spectatorLinkOpensThatDashboardAndAnUnknownIdStaysOnTheList() {
        val server = Host.start()
        // An event link opens that event's dashboard directly.
        val app = launchApp("${server.baseUrl}/?gls_view=event&gls_view_id=1")
        compose.awaitText("Herbstpreis 2024")
        compose.awaitText("Anna Becker", substring = true)
        // An unknown tournament id must still land on the club's list, shown in spectator mode.
        app.openLink("${server.baseUrl}/?gls_view=tournament&gls_view_id=999")
        compose.awaitText("Zuschauermodus")
        compose.awaitText("Herbstpreis Stableford")
        // A known id opens that tournament's dashboard, and the spectator-mode list goes away.
        app.openLink("${server.baseUrl}/?gls_view=tournament&gls_view_id=103")
        compose.awaitText("Frank Meier", substring = true)
        compose.awaitGone("Zuschauermodus")
    }

    @Test
    fun uncaughtExceptionShowsTheCrashReport() {
        Host.start()
        launchApp()
        // The exception reaches the default uncaught handler before the thread ends, so join waits
        // until the handler has run.
        Thread { throw IllegalStateException("Testabsturz 42") }.apply { start(); join() }
        val crash = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        // The handler must start CrashActivity, whose report then shows the exception's text.
        assertEquals(CrashActivity::class.java.name, crash.component?.className)
        ActivityScenario.launch<CrashActivity>(crash)
        compose.awaitText("Die App wurde unerwartet beendet.")
        compose.awaitText("java.lang.IllegalStateException: Testabsturz 42", substring = true)
    }
}
