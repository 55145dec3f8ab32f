package de.ixsatro.androidapp.ui.escorecard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import de.ixsatro.androidapp.ui.dashboard.PdfPreviewScreen
import java.io.File

/** PDF preview of one player's scorecard, as the server renders it (with the signatures once given). */
@Composable
fun ScorecardPdfPreviewScreen(
    tournamentId: Int,
    playerId: Int,
    onDone: () -> Unit,
) = PdfPreviewScreen(tournamentId, playerId, onDone) { api, token -> api.fetchScorecardPdf(token, tournamentId, playerId) }

/**
 * Renders every page of the PDF in [bytes] to a bitmap with the platform's [PdfRenderer], which
 * reads from a file descriptor: the bytes go through a temporary file in the cache directory.
 * Blocking; callers run it on the IO dispatcher.
 */
fun renderPdfPages(context: Context, bytes: ByteArray): List<Bitmap> {
    val file = File.createTempFile("scorecard", ".pdf", context.cacheDir)
    try {
        file.writeBytes(bytes)
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                return (0 until renderer.pageCount).map { index ->
                    renderer.openPage(index).use { page ->
                        // Page sizes are in points (1/72 inch); twice that keeps the text sharp
                        // when zoomed in.
                        val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                        // PDF pages are transparent where nothing is drawn.
                        bitmap.eraseColor(android.graphics.Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmap
                    }
                }
            }
        }
    } finally {
        file.delete()
    }
}

/**
 * One PDF page: zoom with two fingers (1x to 5x), move the zoomed page with one finger.
 */
@Composable
fun ZoomablePdfPage(bitmap: Bitmap, modifier: Modifier = Modifier) {
    var scale by remember { mutableStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = "PDF-Seite",
        contentScale = ContentScale.FillWidth,
        modifier = modifier
            .clipToBounds()
            .pointerInput(Unit) {
                detectTransformGestures { _, pan, zoom, _ ->
                    scale = (scale * zoom).coerceIn(1f, 5f)
                    // The page may move only as far as its enlarged edges reach the frame.
                    val maxX = (scale - 1f) * size.width / 2f
                    val maxY = (scale - 1f) * size.height / 2f
                    offset = Offset(
                        (offset.x + pan.x).coerceIn(-maxX, maxX),
                        (offset.y + pan.y).coerceIn(-maxY, maxY),
                    )
                }
            }
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
                translationX = offset.x,
                translationY = offset.y,
            ),
    )
}
