/*
 * Drives the e-scorecard screens end to end under Robolectric against a stub club server that each
 * test starts with Host.start(). A test often first sets up server state through its own
 * GlsApiClient session inside runBlocking. It then logs in from a tournament link with
 * loginAsPlayer and walks the UI with tap, clickText and awaitText. Results are checked both on
 * screen and on the server through serverCard, which reuses the token the app stored at login. The
 * extension helpers act on the test's ComposeTestRule: tap scrolls lists until a button exists,
 * while sign and zoomAndPanPdfPage send raw touch gestures.
 */
package de.ixsatro.androidapp.escorecard

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.data.model.GlsGroupMember
import de.ixsatro.androidapp.data.network.GlsApiClient
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.shows
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.Host
import stubs.server.ClubServer

/** From the tournament link through the login screen (tee time picked in its dialog) to the scoring screen. */
private fun ComposeTestRule.loginAsPlayer(server: ClubServer, token: String, hour: Int, code: String) {
    launchApp(server.tournamentLink(token))
    awaitText("Code")
    // The screen must show 08:00 for clickText to find it, so hour 8 skips the dialog; any other
    // hour is set with minute 0, which means only full hours can be chosen here.
    if (hour != 8) {
        clickText("08:00")
        // Idling the main looper runs the pending click, so the dialog exists before
        // ShadowDialog.getLatestDialog fetches it; the cast throws if the latest dialog is not a
        // TimePickerDialog.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, 0)
        // updateTime only moves the picker; the OnTimeSetListener of a TimePickerDialog fires on
        // the positive button, so this click is what hands the time to the screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    typeInto("Code", code)
    // Adding hasClickAction narrows the match to the clickable login button, because onNode throws
    // when more than one node matches.
    onNode(hasText("Anmelden") and hasClickAction()).performClick()
}

/** Scrolls the screen's list or column to the button showing [text] and clicks it. */
private fun ComposeTestRule.tap(text: String) {
    val button = hasText(text) and hasClickAction()
    // Each round either finds the button already composed or asks the first scrollable container
    // to scroll to it; runCatching turns a failed scroll (no such item yet, or no scrollable node)
    // into another round, until the 15 s timeout throws.
    waitUntil(15_000) {
        onAllNodes(button).fetchSemanticsNodes().isNotEmpty() ||
            runCatching { onNode(hasScrollToNodeAction()).performScrollToNode(button) }.isSuccess
    }
    // [0] takes the first match when several buttons share the text; performScrollTo still runs,
    // because a composed button can lie partly off screen.
    onAllNodes(button)[0].performScrollTo().performClick()
}

/** Draws a stroke on the signature pad (it fills the middle of the screen) and saves it. */
private fun ComposeTestRule.sign() {
    // Waiting for the hint keeps the stroke from being drawn before the pad is composed.
    awaitText("Bitte im Feld unterschreiben.")
    // The stroke runs from 80 px left of the root's centre to 80 px right and 40 px lower, so it
    // only lands on the pad while the pad covers that centre.
    onRoot().performTouchInput { swipe(center - Offset(80f, 0f), center + Offset(80f, 40f)) }
    clickText("Speichern")
}

/**
 * Pages are found by their content description; 20 s gives them more time than tap's 15 s.
 */
private fun ComposeTestRule.waitForPdfPage() =
    waitUntil(20_000) { onAllNodesWithContentDescription("PDF-Seite").fetchSemanticsNodes().isNotEmpty() }

/** Pinches the first PDF page open, then drags it sideways; both move the page on screen. */
private fun ComposeTestRule.zoomAndPanPdfPage() {
    waitForPdfPage()
    val page = onAllNodesWithContentDescription("PDF-Seite")[0]
    // positionInRoot is the node's top-left corner, and every assert below compares these corners.
    val before = page.fetchSemanticsNode().positionInRoot
    page.performTouchInput {
        // Two fingers start 40 px apart around the centre and end 300 px apart, so the page grows
        // around its centre and its corner must move up and to the left.
        pinch(center - Offset(20f, 0f), center - Offset(150f, 0f), center + Offset(20f, 0f), center + Offset(150f, 0f))
    }
    val zoomed = page.fetchSemanticsNode().positionInRoot
    assertTrue("zoom moves the page's corner out: $before -> $zoomed", zoomed.x < before.x && zoomed.y < before.y)
    // The drag is purely horizontal (120 px), so afterwards x must grow while y stays exactly the
    // same.
    page.performTouchInput { swipe(center, center + Offset(120f, 0f)) }
    val panned = page.fetchSemanticsNode().positionInRoot
    assertTrue("pan moves the page right: $zoomed -> $panned", panned.x > zoomed.x && panned.y == zoomed.y)
}

@RunWith(RobolectricTestRunner::class)
class EScorecardTest {
    /**
     * The rule is empty because it starts no activity; each test opens the app itself with
     * launchApp.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Only valid after a login: the !! throws when the app has no stored token, and first throws
     * when card 101 has no member with playerId.
     */
    private fun serverCard(server: ClubServer, playerId: Int): GlsGroupMember = runBlocking {
        val token = AuthSession.bearerToken(ApplicationProvider.getApplicationContext<Context>())!!
        GlsApiClient(server.baseUrl).fetchScorecard(token, 101).members!!.first { it.id == playerId }
    }

    @Test
    fun hubShowsOwnCardAndTheCardsThePlayerMarks() {
        val server = Host.start()
        // Bernd, on his own phone, picks Anna as his marker.
        runBlocking {
            val api = GlsApiClient(server.baseUrl)
            // The token comes from a second login with another code, so this marker choice is made
            // outside the app session the test then opens.
            api.setScorecardMarker(api.login("ZS-HERBST-24", "08:00", "1234").token, 101, 1002, 1001)
        }
        compose.loginAsPlayer(server, "ZS-HERBST-24", 8, "4711")
        compose.tap("E-Scorecard")
        compose.awaitText("Meine Karte")
        compose.awaitText("Als Zähler")
        compose.awaitText("Anna Becker")
        // A flight member whose card the logged-in player does not mark must not be listed.
        assertTrue(!compose.shows("Clara Wolf"))
        compose.clickText("Bernd Krüger")
        compose.awaitText("Vorschau")
        compose.awaitText("Anna Becker")
    }

    @Test
    fun markerConfirmSignSubmitAndSignedPdf() {
        val server = Host.start()
        compose.loginAsPlayer(server, "ZS-HERBST-24", 8, "4711")
        compose.tap("E-Scorecard")
        compose.clickText("Anna Becker")

        compose.tap("Zähler auswählen")
        compose.clickText("Bernd Krüger")
        compose.tap("Bestätigen")
        compose.awaitText("Ändern")
        // The choice is checked on the server, not just on screen.
        assertEquals(1002, serverCard(server, 1001).markerPlayerId)

        compose.tap("Vorschau")
        compose.waitForPdfPage()
        compose.clickText("Fertig")
        compose.tap("Scores bestätigen")
        // Confirming the scores first asks a question, which OK accepts.
        compose.awaitText("Stand?")
        compose.clickText("OK")
        compose.tap("Als Spieler unterschreiben")
        compose.sign()
        compose.tap("Als Zähler unterschreiben")
        compose.sign()
        // The check mark appears only after both signatures are saved; the server must then report
        // the scores as confirmed and both signatures as present.
        compose.awaitText("✓ Zähler")
        serverCard(server, 1001).let {
            assertTrue(it.scoresConfirmed == true && it.hasPlayerSignature == true && it.hasMarkerSignature == true)
        }

        // The signed card must be previewed before it can be submitted.
        compose.tap("Vorschau")
        compose.waitForPdfPage()
        compose.clickText("Fertig")
        // The address typed here has no at sign, so submitting is refused with Ungültige E-Mail
        // and the card must stay unsubmitted on the server.
        compose.typeInto("E-Mail (CC, optional)", "anna-at-example")
        compose.tap("Scorekarte abgeben")
        compose.awaitText("Ungültige E-Mail")
        compose.clickText("OK")
        assertTrue(serverCard(server, 1001).submitted != true)
        // The field is cleared first because performTextInput adds to the existing text instead of
        // replacing it.
        compose.onNode(hasText("E-Mail (CC, optional)")).performTextClearance()
        compose.onNode(hasText("E-Mail (CC, optional)")).performTextInput("anna@example.org")
        compose.tap("Scorekarte abgeben")
        // Because a CC address was given, only the final question appears; the next test shows the
        // extra marker question that comes with an empty CC.
        compose.awaitText("Scorekarte wird jetzt abgegeben, fortfahren?")
        compose.clickText("OK")
        compose.awaitText("Scorekarte abgegeben")
        assertEquals(true, serverCard(server, 1001).submitted)

        // The PDF can still be previewed after the card has been submitted.
        compose.tap("Vorschau")
        compose.waitForPdfPage()
    }

    @Test
    fun submitWaitsForTheSignedPreviewAndAsksBeforeSendingWithoutCc() {
        val server = Host.start()
        // Anna's card was confirmed and signed on another phone of the flight.
        runBlocking {
            val api = GlsApiClient(server.baseUrl)
            val token = api.login("ZS-HERBST-24", "08:00", "1234").token
            // The card (1001) is confirmed and signed both as player and as marker from a second
            // session, so the hub lists it as ready to submit.
            api.setScorecardMarker(token, 101, 1001, 1002)
            api.confirmScorecardScores(token, 101, 1001)
            api.saveScorecardSignature(token, 101, 1001, "player", "data:image/png;base64,iVBORw0KGgo=")
            api.saveScorecardSignature(token, 101, 1001, "marker", "data:image/png;base64,iVBORw0KGgo=")
        }
        compose.loginAsPlayer(server, "ZS-HERBST-24", 8, "4711")
        compose.tap("E-Scorecard")
        compose.awaitText("Bereit zum Einreichen")
        compose.clickText("Anna Becker")
        compose.awaitText("✓ Spieler")
        // The button exists but is disabled, because this session has not yet opened the signed
        // card's preview; after Vorschau and Fertig below, the same button submits.
        compose.onNode(hasText("Scorekarte abgeben") and hasClickAction()).performScrollTo().assertIsNotEnabled()
        compose.tap("Vorschau")
        compose.waitForPdfPage()
        compose.clickText("Fertig")
        compose.tap("Scorekarte abgeben")
        // No CC address was typed, so a first question warns that the marker gets no copy; a
        // second one confirms the submit.
        compose.awaitText("Marker wird nicht in CC enthalten, fortfahren?")
        compose.clickText("OK")
        compose.awaitText("Scorekarte wird jetzt abgegeben, fortfahren?")
        compose.clickText("OK")
        compose.awaitText("Scorekarte abgegeben")
        assertEquals(true, serverCard(server, 1001).submitted)
        // Back on the hub, the card's status reads Eingereicht.
        compose.clickText("Zurück")
        compose.awaitText("Eingereicht")
    }

    @Test
    fun aScoreChangedByTheMarkerAfterSigningShowsTheResetDialog() {
        val server = Host.start()
        val api = GlsApiClient(server.baseUrl)
        val bernd = runBlocking { api.login("ZS-HERBST-24", "08:00", "1234").token }
        runBlocking {
            api.setScorecardMarker(bernd, 101, 1001, 1002)
            api.confirmScorecardScores(bernd, 101, 1001)
            // Only the player signature is saved, so the app opens a card that is confirmed and
            // signed by the player but not by the marker.
            api.saveScorecardSignature(bernd, 101, 1001, "player", "data:image/png;base64,iVBORw0KGgo=")
        }
        compose.loginAsPlayer(server, "ZS-HERBST-24", 8, "4711")
        compose.tap("E-Scorecard")
        compose.clickText("Anna Becker")
        compose.awaitText("✓ Spieler")
        // Bernd, Anna's marker, corrects her first hole on his phone; the card's poll finds it reset.
        runBlocking { api.saveScore(bernd, 101, 1001, 1, 6) }
        compose.awaitText("Ergebnis geändert")
        compose.clickText("OK")
        // On the server, the score change has cleared both the confirmation and the player
        // signature.
        assertTrue(serverCard(server, 1001).let { it.scoresConfirmed != true && it.hasPlayerSignature != true })
    }

    @Test
    fun matchDeclarationPdfZoomsAndPans() {
        val server = Host.start()
        // The matchplay tournament's player logs in with tee time 10:00.
        compose.loginAsPlayer(server, "MP-CLUB-24", 10, "1111")
        compose.tap("Matchplay-Scorecard (PDF)")
        compose.zoomAndPanPdfPage()
    }

    @Test
    fun scrambleTeamPdfZoomsAndPans() {
        val server = Host.start()
        // The scramble tournament's player logs in with tee time 11:00.
        compose.loginAsPlayer(server, "SC-CUP-24", 11, "5555")
        compose.tap("Scramble-Scorecard (PDF)")
        compose.zoomAndPanPdfPage()
    }
}
