package de.ixsatro.androidapp.login

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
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
import stubs.host.CameraStandIn
import stubs.host.Host

/** Job 1: scanning a QR code with the camera from the start screen. */
@RunWith(RobolectricTestRunner::class)
class QrScannerTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before @After fun newProcess() = AppProcess.fresh()

    @Test
    fun tournamentCodeOpensTheLoginOfThatServer() {
        val server = Host.start()
        launchApp()
        CameraStandIn.pointAt(server.tournamentLink("ZS-HERBST-24"))
        compose.clickText("QR-Code scannen")
        compose.clickText("Kamera öffnen")
        // The login asks that server with the scanned token: its own answer to a wrong code shows.
        compose.typeInto("Code", "0000")
        compose.onNode(hasText("Anmelden") and hasClickAction()).performClick()
        compose.awaitText("Abschlagzeit oder Code ist falsch.")
    }

    @Test
    fun foreignCodeKeepsTheScannerAndSpectatorCodeOpensTheDashboard() {
        val server = Host.start()
        launchApp()
        CameraStandIn.pointAt("https://example.org/hallo")
        compose.clickText("QR-Code scannen")
        compose.clickText("Kamera öffnen")
        compose.awaitText("Das ist kein gültiger Golf-LiveScoring24-QR-Code.")
        CameraStandIn.pointAt("${server.baseUrl}/?gls_view=spectator&gls_view_type=event&gls_view_id=1")
        compose.clickText("Kamera öffnen")
        // The event's ranking (over its two tournaments) shows only on its dashboard.
        compose.awaitText("Herbstpreis 2024")
        compose.awaitText("Anna Becker")
    }
}
