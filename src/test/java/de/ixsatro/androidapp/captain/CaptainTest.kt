package de.ixsatro.androidapp.captain

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.login.freshProcess
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.Host
import stubs.server.ClubServer

/** Issue 11: the captain's matches, hole results, the lock and the team's players. */
@RunWith(RobolectricTestRunner::class)
class CaptainTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before @After fun newProcess() = freshProcess()

    private fun loginCaptain(): ClubServer {
        val server = Host.start()
        launchApp(server.tournamentLink("MP-CLUB-24"))
        compose.awaitText("Ich bin Kapitän/in")
        compose.onNode(isToggleable()).performClick()
        compose.typeInto("E-Mail", "kapitaen.ost@gc-amsee.example")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        compose.awaitText("Begegnungen")
        return server
    }

    @Test
    fun matchResultsReachTheServerAndTheCaptainLocksTheTournament() {
        val server = loginCaptain()
        val api = GlsApiClient(server.baseUrl)
        compose.clickText("Frank Meier", substring = true)
        compose.awaitText("Loch 1")
        compose.clickText("Geteilt")
        compose.waitUntil(15_000) { runBlocking { api.fetchMatchHoleDetail(103, 31).results["1"] } == "halved" }
        compose.clickText("Ergebnis löschen")
        compose.waitUntil(15_000) { runBlocking { "1" !in api.fetchMatchHoleDetail(103, 31).results } }
        assertEquals("b", runBlocking { api.fetchMatchHoleDetail(103, 31).results["3"] })

        assertFalse(runBlocking { api.fetchTournaments() }.first { it.id == 103 }.locked)
        compose.clickText("Turnier sperren")
        compose.awaitText("Turnier entsperren")
        compose.awaitText("Turnier gesperrt", substring = true)
        assertTrue(runBlocking { api.fetchTournaments() }.first { it.id == 103 }.locked)
    }

    @Test
    fun captainRenamesAPlayerOfTheTeam() {
        val server = loginCaptain()
        compose.clickText("Spieler")
        compose.clickText("Frank Meier")
        compose.awaitText("Nachname")
        compose.onNode(hasText("Nachname")).performTextReplacement("Meyer-Ost")
        compose.onNode(hasText("Speichern") and hasClickAction()).performClick()
        compose.awaitText("Frank Meyer-Ost")
        val context = ApplicationProvider.getApplicationContext<Context>()
        val players = runBlocking {
            GlsApiClient(server.baseUrl).fetchCaptainPlayers(AuthSession.bearerToken(context)!!, AuthSession.teamId!!)
        }
        assertTrue(players.any { it.id == 3001 && it.lastName == "Meyer-Ost" })
    }
}
