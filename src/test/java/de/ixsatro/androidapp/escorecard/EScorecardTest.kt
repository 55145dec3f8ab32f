package de.ixsatro.androidapp.escorecard

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.semantics.SemanticsNode
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.Host
import stubs.server.ClubServer

/** From the tournament link through the login screen to the player's scoring screen. */
internal fun ComposeTestRule.loginAsPlayer(server: ClubServer, token: String, hour: Int, minute: Int, code: String) {
    launchApp(server.tournamentLink(token))
    awaitText("Code")
    if (hour != 8 || minute != 0) {
        clickText("08:00")
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    typeInto("Code", code)
    onNode(hasText("Anmelden") and hasClickAction()).performClick()
}

/** Scrolls the scoring screen to a link at its foot and clicks it. */
internal fun ComposeTestRule.clickLink(text: String) {
    try { awaitText(text) } catch (e: Throwable) { onAllNodes(isRoot()).fetchSemanticsNodes().forEach { println(it.printTree()) }; throw e }
    onAllNodesWithText(text)[0].performScrollTo().performClick()
}

@RunWith(RobolectricTestRunner::class)
class EScorecardTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun hubShowsOwnCardAndTheCardsThePlayerMarks() {
        val server = Host.start()
        // Bernd, on his own phone, picks Anna as his marker.
        runBlocking {
            val api = GlsApiClient(server.baseUrl)
            val bernd = api.login("ZS-HERBST-24", "08:00", "1234").token
            api.setScorecardMarker(bernd, 101, 1002, 1001)
        }
        compose.loginAsPlayer(server, "ZS-HERBST-24", 8, 0, "4711")
        compose.clickLink("E-Scorecard")
        compose.awaitText("Meine Karte")
        compose.awaitText("Als Zähler")
        compose.awaitText("Anna Becker")
        compose.clickText("Bernd Krüger")
        compose.awaitText("Zähler")
        compose.awaitText("Vorschau")
        compose.awaitText("Anna Becker")
    }
}

fun SemanticsNode.printTree(indent: String = ""): String =
    indent + config.toString() + "\n" + children.joinToString("") { it.printTree(indent + "  ") }
