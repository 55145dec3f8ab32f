/*
 * Checks the link entry reached through Weitere Turniere. A tournament link pasted from the
 * clipboard opens that tournament's login, and a typed spectator link opens the event view. A
 * foreign address, a server without the plugin and an unreachable server each give their own
 * message. Every test starts a stub host with Host.start() and runs between two calls of
 * AppProcess.fresh().
 */
package de.ixsatro.androidapp.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import de.ixsatro.androidapp.shell.AppProcess
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.Host

/**
 * Job 2: a link typed or pasted on the link entry ("Weitere Turniere"). The hidden referee address's
 * way to the referee login is part of the referee login tests.
 */
@RunWith(RobolectricTestRunner::class)
class LinkEntryTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Carrying both annotations, this runs before and after every test.
     */
    @Before @After fun newProcess() = AppProcess.fresh()

    @Test
    fun pastedTournamentLinkOpensTheLogin() {
        val server = Host.start()
        launchApp()
        compose.clickText("Weitere Turniere")
        // The clipboard is filled after the entry screen is open and before the paste button is
        // clicked, so the button reads this link.
        ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("Link", server.tournamentLink("SF-HERBST-24")))
        compose.clickText("Link aus Zwischenablage einsetzen")
        // Seeing the captain toggle's label shows that the pasted link opened the tournament's
        // login.
        compose.awaitText("Ich bin Kapitän/in")
    }

    @Test
    fun typedSpectatorLinkOpensTheEventDashboard() {
        val server = Host.start()
        launchApp()
        compose.clickText("Weitere Turniere")
        // The event view is recognised by a team name that appears as part of a longer text, hence
        // substring.
        compose.typeInto("Link", "${server.baseUrl}/?gls_view=event&gls_view_id=2")
        compose.clickText("Weiter")
        compose.awaitText("Team Ost", substring = true)
    }

    @Test
    fun unknownLinkAndServersWithoutThePluginShowTheScreensMessage() {
        Host.start()
        // This MockWebServer has a single queued 404, so its /login address passes the link check
        // but fails the check for the plugin.
        val noPlugin = MockWebServer().apply { enqueue(MockResponse().setResponseCode(404)) }
        val login = noPlugin.url("/login").toString()
        launchApp()
        compose.clickText("Weitere Turniere")
        compose.typeInto("Link", "https://example.org/hallo")
        compose.clickText("Weiter")
        compose.awaitText("Das ist kein gültiger Golf-LiveScoring24-Link.")

        // The field's text is replaced, so the earlier invalid link does not stay in front of the
        // new one.
        compose.onNode(hasSetTextAction()).performTextReplacement(login)
        compose.clickText("Weiter")
        compose.awaitText("Auf dieser Domain ist Golf-Livescoring24 nicht installiert.")

        // After shutdown the same address cannot be reached at all, which gives the third message.
        noPlugin.shutdown()
        compose.clickText("Weiter")
        compose.awaitText("Diese Domain ist nicht erreichbar. Bitte Adresse prüfen.")
    }
}
