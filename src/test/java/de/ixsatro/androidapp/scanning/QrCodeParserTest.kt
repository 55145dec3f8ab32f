/*
 * Checks QrCodeParser's two entry points. parse trims the scanned text, drops the fragment and
 * splits a tournament link into base URL and t token. parseSpectatorLink gives the gls_view type
 * and numeric id, mapping the spectator view to "tournament".
 */
package de.ixsatro.androidapp.scanning

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class QrCodeParserTest {

    @Test
    fun tournamentCodeGivesBaseUrlAndToken() {
        assertEquals(
            ScannedTournament("https://club.example/golf/", "ABC123"),
            QrCodeParser.parse(" https://club.example/golf/?t=ABC123#top "),
        )
    }

    @Test
    fun spectatorLinkGivesTypeAndId() {
        assertEquals(
            ScannedSpectatorLink("http://club.example:8080/", "event", 7),
            QrCodeParser.parseSpectatorLink("http://club.example:8080/?gls_view=event&gls_view_id=7"),
        )
        assertEquals(
            "tournament",
            QrCodeParser.parseSpectatorLink("https://club.example/?gls_view=spectator&gls_view_id=3")?.viewType,
        )
    }

    @Test
    fun rejectedInputsGiveNull() {
        // Each of these must give null: no token, an empty token, a non-http scheme, a non-numeric
        // id, or a spectator link with its own gls_view_type.
        assertNull(QrCodeParser.parse("https://club.example/?x=1"))
        assertNull(QrCodeParser.parse("https://club.example/?t="))
        assertNull(QrCodeParser.parse("ftp://club.example/?t=ABC"))
        assertNull(QrCodeParser.parseSpectatorLink("https://club.example/?gls_view=event&gls_view_id=x"))
        assertNull(QrCodeParser.parseSpectatorLink("https://club.example/?gls_view=spectator&gls_view_type=team&gls_view_id=1"))
    }
}
