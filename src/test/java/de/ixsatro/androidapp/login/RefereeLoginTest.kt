/*
 * Logs website users in on the referee login that the link entry opens for the server root plus
 * /login. One test gets the password wrong first and then succeeds; the other logs in as an
 * organiser and lands on the tournaments list. openRefereeLogin starts the stub host, reaches that
 * login and submits the user and password once, so each test only checks what follows.
 */
package de.ixsatro.androidapp.login

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.typeInto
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
 * Job 4 (and job 2's hidden referee address): the server's root plus "/login" typed on the link
 * entry passes the domain check and opens the referee login, where a website user logs in.
 */
@RunWith(RobolectricTestRunner::class)
class RefereeLoginTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before @After fun newProcess() = AppProcess.fresh()

    /**
     * Starts its own server, so it may be called only once per test.
     */
    private fun openRefereeLogin(user: String, password: String) {
        val server = Host.start()
        launchApp()
        compose.clickText("Weitere Turniere")
        // When baseUrl ends in /club, that part is cut off; /login on the remaining root is the
        // address that opens the referee login.
        compose.typeInto("Link", server.baseUrl.removeSuffix("/club") + "/login")
        compose.clickText("Weiter")
        compose.typeInto("Benutzername", user)
        compose.typeInto("Passwort", password)
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
    }

    @Test
    fun refereeReachesTheRefereeScreenAfterAWrongPassword() {
        openRefereeLogin("schiri", "Pfeife-2023")
        compose.awaitText("Benutzername oder Passwort ist falsch.")
        // Only the password is replaced; the username typed in openRefereeLogin stays.
        compose.onNode(hasText("Passwort")).performTextReplacement("Pfeife-2024")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        // Schiri on screen shows that the referee screen is open.
        compose.awaitText("Schiri")
    }

    @Test
    fun organiserReachesTheTournamentsList() {
        openRefereeLogin("orga", "Turnier-2024")
        compose.awaitText("Turniere")
        // The organiser's list has to include this match tournament.
        compose.awaitText("Clubmatch Ost gegen West")
    }
}
