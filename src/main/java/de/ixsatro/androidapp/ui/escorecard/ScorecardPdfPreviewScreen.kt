package de.ixsatro.androidapp.ui.escorecard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.GlsApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * PDF preview of one player's scorecard, as the server renders it (with the signatures once given).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScorecardPdfPreviewScreen(
    tournamentId: Int,
    playerId: Int,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var pages by remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Fetches the PDF and renders its pages to bitmaps off the main thread.
    suspend fun load() {
        val token = AuthSession.bearerToken(context) ?: run {
            errorMessage = "Keine gültige Sitzung."
            return
        }
        isLoading = true
        errorMessage = null
        try {
            val api = GlsApiClient(AuthSession.baseUrlString)
            val bytes = api.fetchScorecardPdf(token, tournamentId, playerId)
            pages = withContext(Dispatchers.IO) { renderPdfPages(context, bytes) }
        } catch (e: Exception) {
            errorMessage = e.message ?: "PDF konnte nicht geladen werden."
        }
        isLoading = false
    }

    LaunchedEffect(tournamentId, playerId) { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Vorschau") },
                actions = {
                    TextButton(onClick = onDone) { Text("Fertig") }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when {
                isLoading && pages.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                pages.isNotEmpty() -> {
                    Column(modifier = Modifier.fillMaxSize()) {
                        Text(
                            text = "Zum Vergrößern mit zwei Fingern zoomen, mit einem Finger verschieben.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                        )
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            items(pages) { page ->
                                ZoomablePdfPage(
                                    bitmap = page,
                                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                                )
                            }
                        }
                    }
                }
                else -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(Icons.Filled.Warning, null, modifier = Modifier.size(32.dp))
                        Spacer(modifier = Modifier.height(12.dp))
                        errorMessage?.let { Text(it, textAlign = TextAlign.Center) }
                        Spacer(modifier = Modifier.height(12.dp))
                        OutlinedButton(onClick = { scope.launch { load() } }) { Text("Erneut versuchen") }
                    }
                }
            }
        }
    }
}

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
