/*
 * Checks the two logins on the screen a tournament link opens: a player who gives tee time and
 * code and succeeds on the second try after a wrong code, and a captain who flips the toggle and
 * gives an e-mail address. Each test starts the stub host with Host.start() and runs between fresh
 * app processes.
 */
package de.ixsatro.androidapp.login

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.tournamentLink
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

/** Job 3: player and captain login on the login screen a tournament link opens. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before @After fun newProcess() = AppProcess.fresh()

    /**
     * Text and click action together pick out the button, since onNode throws when more than one
     * node matches.
     */
    private fun tapLogin() = compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()

    @Test
    fun playerLogsInWithTeeTimeAndCodeAfterAWrongCode() {
        val server = Host.start()
        launchApp(server.tournamentLink("ZS-HERBST-24"))
        // The tee time starts at 08:00, Flight 1's.
        compose.awaitText("08:00")
        compose.typeInto("Code", "4712")
        tapLogin()
        compose.awaitText("Abschlagzeit oder Code ist falsch.")

        // The wrong code is replaced rather than typed again; typing would add to the old text.
        compose.onNode(hasText("Code")).performTextReplacement("4711")
        tapLogin()
        // The names are matched as substrings because they may be part of longer texts.
        compose.awaitText("Bernd Krüger", substring = true)
        compose.awaitText("Clara Wolf", substring = true)
    }

    @Test
    fun captainLogsInWithTheEmail() {
        val server = Host.start()
        launchApp(server.tournamentLink("MP-CLUB-24"))
        compose.awaitText("Ich bin Kapitän/in")
        // This works only while the screen has exactly one toggleable node, the captain switch;
        // otherwise onNode throws.
        compose.onNode(isToggleable()).performClick()
        compose.typeInto("E-Mail", "kapitaen.ost@gc-amsee.example")
        tapLogin()
        compose.awaitText("Begegnungen")
    }
}
