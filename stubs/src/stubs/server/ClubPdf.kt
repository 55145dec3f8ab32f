// Stand-in for the club's tournament server (the WordPress plugin's REST API "gls/v1"), for local runs and tests.
// This file: the PDFs it sends as pdf_base64 (player scorecard, match declaration sheet, team scorecard), made with Apache PDFBox.
package stubs.server

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import java.io.ByteArrayOutputStream
import java.time.LocalDate

/** One A4 page written top to bottom in Helvetica. */
private class Sheet(title: String) {
    private val doc = PDDocument()
    private val page = PDPage(PDRectangle.A4).also { doc.addPage(it) }
    private val cs = PDPageContentStream(doc, page)
    private val regular = PDType1Font(Standard14Fonts.FontName.HELVETICA)
    private val bold = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
    private var y = page.mediaBox.height - 60f

    init { line(title, 16f, true); y -= 6f }

    /** Standard 14 fonts encode WinAnsi only; anything else becomes "?". */
    private fun clean(s: String) = s.map { if (it in ' '..'~' || it in '\u00a0'..'\u00ff') it else '?' }.joinToString("")

    fun text(x: Float, s: String, size: Float = 10f, strong: Boolean = false) {
        cs.beginText(); cs.setFont(if (strong) bold else regular, size); cs.newLineAtOffset(x, y); cs.showText(clean(s)); cs.endText()
    }

    fun line(s: String, size: Float = 10f, strong: Boolean = false) { text(50f, s, size, strong); y -= size + 5f }

    fun row(cells: List<String>, strong: Boolean = false) {
        cells.forEachIndexed { i, c -> text(50f + i * 80f, c, 10f, strong) }
        y -= 14f
    }

    fun gap() { y -= 8f }

    fun bytes(): ByteArray {
        cs.close()
        return ByteArrayOutputStream().also { doc.save(it); doc.close() }.toByteArray()
    }
}

object ClubPdf {
    private fun header(sh: Sheet, s: ClubStore, t: Tournament, g: Group) {
        sh.line("${s.club.name} - ${s.club.courseName}")
        sh.line("${t.name} (${t.format}), ${LocalDate.now()}")
        sh.line("${g.name}, Abschlag ${g.teeTime} an Loch ${g.startHole}")
        sh.gap()
    }

    private fun yesNo(b: Boolean) = if (b) "ja" else "nein"

    fun playerCard(s: ClubStore, t: Tournament, p: Player): ByteArray {
        val sh = Sheet("Scorekarte")
        val g = s.groups.getValue(p.groupId)
        header(sh, s, t, g)
        val ch = s.courseHandicap(p)
        val c = s.card(p.id)
        sh.line("Spieler: ${p.name}   Hcp-Index ${p.handicapIndex}   Spielvorgabe $ch", 11f, true)
        sh.line("Zähler: ${c.marker?.let { s.players[it]?.name } ?: "-"}")
        sh.gap()
        sh.row(listOf("Loch", "Par", "Index", "Schläge", "Netto", "Punkte"), true)
        val e = s.playerEntries(p)
        s.club.holes.forEachIndexed { i, h ->
            val hole = i + 1
            val x = e[hole]
            val rec = s.received(ch, hole)
            sh.row(listOf("$hole", "${h.par}", "${h.strokeIndex}", x?.let { if (it.pickedUp) "aufgehoben" else "${it.strokes}" } ?: "-",
                x?.let { "${it.strokes - rec}" } ?: "-", x?.let { if (it.pickedUp) "0" else "${maxOf(0, h.par + rec + 2 - it.strokes)}" } ?: "-"))
        }
        val st = s.stats(p)
        sh.row(listOf("Summe", "${s.club.holes.sumOf { it.par }}", "", "${st.gross}", "${st.net}", "${st.points}"), true)
        sh.gap()
        sh.line("Gespielte Löcher: ${st.thru}")
        sh.line("Ergebnisse bestätigt: ${yesNo(c.confirmed)}   Eingereicht: ${yesNo(c.submitted)}")
        sh.line("Unterschrift Spieler: ${yesNo(c.playerSignature != null)}   Unterschrift Zähler: ${yesNo(c.markerSignature != null)}")
        return sh.bytes()
    }

    fun matchSheet(s: ClubStore, t: Tournament, g: Group): ByteArray {
        val sh = Sheet("Lochspiel - Ergebniserklärung")
        header(sh, s, t, g)
        val a = s.sideName(g, "a"); val b = s.sideName(g, "b")
        sh.line("Seite A: $a (${s.teamName(s.side(g, "a").firstOrNull()?.teamId) ?: "-"})", 11f, true)
        sh.line("Seite B: $b (${s.teamName(s.side(g, "b").firstOrNull()?.teamId) ?: "-"})", 11f, true)
        sh.gap()
        sh.row(listOf("Loch", "Par", "Index", "Ergebnis"), true)
        val e = s.matchEntries(g)
        s.club.holes.forEachIndexed { i, h ->
            val res = when (e[i + 1]?.result) { "a" -> a; "b" -> b; "halved" -> "geteilt"; else -> "-" }
            sh.row(listOf("${i + 1}", "${h.par}", "${h.strokeIndex}", res))
        }
        val m = s.matchState(g)
        sh.gap()
        sh.line("Gewonnen A: ${m.wonA}   Gewonnen B: ${m.wonB}   Geteilt: ${m.halved}", 11f, true)
        sh.line("Stand: ${m.text}", 11f, true)
        sh.gap()
        sh.line("Unterschrift Seite A: ____________________    Unterschrift Seite B: ____________________")
        return sh.bytes()
    }

    fun teamCard(s: ClubStore, t: Tournament, g: Group): ByteArray {
        val sh = Sheet("Mannschafts-Scorekarte")
        header(sh, s, t, g)
        val ch = s.teamHandicap(g)
        sh.line("Mannschaft: ${g.name}   Vorgabe $ch", 11f, true)
        sh.line("Spieler: ${s.playersOf(g).joinToString(", ") { it.name }}")
        sh.gap()
        sh.row(listOf("Loch", "Par", "Index", "Schläge", "Netto", "Punkte"), true)
        val e = s.scrambleEntries(g)
        s.club.holes.forEachIndexed { i, h ->
            val x = e[i + 1]
            val rec = s.received(ch, i + 1)
            sh.row(listOf("${i + 1}", "${h.par}", "${h.strokeIndex}", x?.let { if (it.pickedUp) "aufgehoben" else "${it.strokes}" } ?: "-",
                x?.let { "${it.strokes - rec}" } ?: "-", x?.let { if (it.pickedUp) "0" else "${maxOf(0, h.par + rec + 2 - it.strokes)}" } ?: "-"))
        }
        val st = s.stats(g)
        sh.row(listOf("Summe", "${s.club.holes.sumOf { it.par }}", "", "${st.gross}", "${st.net}", "${st.points}"), true)
        return sh.bytes()
    }
}
