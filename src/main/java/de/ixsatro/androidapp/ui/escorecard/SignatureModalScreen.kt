/*
 * Captures a finger-drawn signature and turns it into a PNG data URL. The strokes are kept in
 * state as lists of points in pad pixels. A drag start opens a new stroke and each move appends to
 * the last one, and the Canvas redraws every stroke from that state. On save, signaturePngDataUrl
 * replays the same points onto an Android bitmap of the measured pad size. It uses the same pixel
 * stroke width, so the image matches what was drawn.
 */
package de.ixsatro.androidapp.ui.escorecard

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

/**
 * Full-screen signature pad. The finger's strokes are drawn black on white; "Speichern" hands the
 * drawing to [onSave] as a PNG data URL ("data:image/png;base64,…"), the form the server takes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignatureModalScreen(
    title: String,
    onSave: suspend (String) -> Unit,
    onCancel: () -> Unit,
) {
    // onSave is a suspend function, so it runs in this scope, which is cancelled when the screen
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // Converted to pixels once, so the on-screen path and the exported bitmap use the same width.
    val strokeWidth = with(LocalDensity.current) { 3.dp.toPx() }
    // A new list is assigned on every change, which is what triggers a redraw; changing a list in
    // place would not.
    var strokes by remember { mutableStateOf<List<List<Offset>>>(emptyList()) }
    // Zero until the pad is first measured.
    var padSize by remember { mutableStateOf(IntSize.Zero) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    TextButton(onClick = onCancel) { Text("Abbrechen") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = "Bitte im Feld unterschreiben.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // onSizeChanged and the pointer handler sit on the same element, so the touch
            // positions and padSize share one pixel space.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Color.White)
                    .border(1.dp, MaterialTheme.colorScheme.outline)
                    .onSizeChanged { padSize = it }
                    .pointerInput(Unit) {
                        // Keyed on Unit, so the detector is never restarted. The lambdas read
                        // strokes through the state delegate, so they always see its current
                        // value.
                        detectDragGestures(
                            onDragStart = { start -> strokes = strokes + listOf(listOf(start)) },
                            onDrag = { change, _ ->
                                change.consume()
                                strokes = strokes.dropLast(1) + listOf(strokes.last() + change.position)
                            },
                        )
                    },
            ) {
                // Each stroke starts at its first point; a stroke with a single point yields a
                // path with no segments.
                strokes.forEach { points ->
                    val path = Path()
                    path.moveTo(points.first().x, points.first().y)
                    points.drop(1).forEach { path.lineTo(it.x, it.y) }
                    drawPath(
                        path = path,
                        color = Color.Black,
                        style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Clearing drops every stroke; the button is disabled while the pad is empty.
                OutlinedButton(
                    onClick = { strokes = emptyList() },
                    modifier = Modifier.weight(1f),
                    enabled = strokes.isNotEmpty(),
                ) { Text("Löschen") }
                // The data URL is built at tap time on the calling thread, before the launch.
                // Later strokes do not change what is sent.
                Button(
                    onClick = {
                        val dataUrl = signaturePngDataUrl(strokes, padSize, strokeWidth)
                        // A failed save leaves the pad open with the drawing, so it can be sent again.
                        scope.launch { onSave(dataUrl) }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = strokes.isNotEmpty(),
                ) { Text("Speichern") }
            }
        }
    }
}

/** Draws the strokes black on white into a bitmap of the pad's size and encodes it as a PNG data URL. */
private fun signaturePngDataUrl(strokes: List<List<Offset>>, size: IntSize, strokeWidth: Float): String {
    // Each side is at least 1 because Bitmap.createBitmap rejects zero sizes; an unmeasured pad
    // gives a 1x1 image.
    val bitmap = Bitmap.createBitmap(size.width.coerceAtLeast(1), size.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    // A new ARGB bitmap is transparent, so the white fill gives the same black-on-white result as
    // the pad.
    canvas.drawColor(android.graphics.Color.WHITE)
    // Mirrors the Canvas stroke (width, round cap and join) so the exported lines look like the
    // drawn ones.
    val paint = android.graphics.Paint().apply {
        color = android.graphics.Color.BLACK
        style = android.graphics.Paint.Style.STROKE
        this.strokeWidth = strokeWidth
        strokeCap = android.graphics.Paint.Cap.ROUND
        strokeJoin = android.graphics.Paint.Join.ROUND
        isAntiAlias = true
    }
    strokes.forEach { points ->
        val path = android.graphics.Path()
        path.moveTo(points.first().x, points.first().y)
        points.drop(1).forEach { path.lineTo(it.x, it.y) }
        canvas.drawPath(path, paint)
    }
    val png = ByteArrayOutputStream()
    // PNG is lossless, so the quality value of 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
    // NO_WRAP keeps the Base64 text on one line, because a line break would break the data URL.
    return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
}
