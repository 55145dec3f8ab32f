/*
 * Takes a photo with the system camera and reads a QR code from it. A button first requests the
 * CAMERA permission, and the picture launcher runs only once it is granted. The returned bitmap
 * goes through decodeQrCode and then through both QrCodeParser functions, and the result picks one
 * of two callbacks or sets an error text. That error lives in remembered state, is cleared on each
 * button press and is drawn in red below the button. decodeQrCode turns the bitmap into ZXing
 * luminance data and yields the decoded text, or null.
 */
package de.ixsatro.androidapp.scanning

import android.Manifest
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Scannt einen QR-Code: Die Kamera-App des Systems nimmt ein Foto auf, der Code darin wird
 * gelesen. Turnier-Codes gehen an [onNavigate], Zuschauer-Links an [onSpectatorLinkDetected].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QrScannerScreen(
    onNavigate: (ScannedTournament) -> Unit,
    onSpectatorLinkDetected: (ScannedSpectatorLink) -> Unit,
    onNavigateToLink: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    // The error survives recompositions but not leaving the screen; null means no message is
    // shown.
    var error by remember { mutableStateOf<String?>(null) }
    // TakePicturePreview hands back a small Bitmap directly instead of writing a file, which is
    // enough to decode a QR code from.
    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        // No picture (camera closed) leaves the screen as it is.
        if (bitmap == null) return@rememberLauncherForActivityResult
        val text = decodeQrCode(bitmap)
        // Both parsers get the same text. Because the when checks scanned first, a text accepted
        // as a tournament code never reaches the spectator callback.
        val scanned = text?.let(QrCodeParser::parse)
        val spectator = text?.let(QrCodeParser::parseSpectatorLink)
        when {
            scanned != null -> onNavigate(scanned)
            spectator != null -> onSpectatorLinkDetected(spectator)
            // Two failure cases are told apart: no code found in the picture (text is null), or a
            // code was read but neither parser accepted it.
            text == null -> error = "Kein QR-Code erkannt. Bitte erneut versuchen."
            else -> error = "Das ist kein gültiger Golf-LiveScoring24-QR-Code."
        }
    }
    // The manifest declares CAMERA, so the system camera may only be asked once it is granted.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) takePicture.launch(null) else error = "Ohne Kamerazugriff kann kein QR-Code gescannt werden."
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("QR-Code scannen") },
                navigationIcon = { TextButton(onClick = onNavigateBack) { Text("Zurück") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Fotografiere den QR-Code deines Turniers.", style = MaterialTheme.typography.bodyLarge)
            // Clearing the error before asking for permission keeps an old message from lingering
            // while a new attempt runs.
            Button(
                onClick = {
                    error = null
                    cameraPermission.launch(Manifest.permission.CAMERA)
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Kamera öffnen")
            }
            error?.let {
                Text(it, color = Color.Red, style = MaterialTheme.typography.bodySmall)
            }
            OutlinedButton(onClick = onNavigateToLink, modifier = Modifier.fillMaxWidth()) {
                Text("Link eingeben")
            }
        }
    }
}

/** Liest den QR-Code im Bild; null, wenn keiner gefunden wird. */
private fun decodeQrCode(bitmap: Bitmap): String? {
    // One Int per pixel in row-major order, e.g. a 640×480 bitmap needs 307200 entries; getPixels
    // with stride width fills them as ARGB values.
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    // RGBLuminanceSource converts the ARGB pixels into the grayscale luminance that ZXing reads.
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    return try {
        // HybridBinarizer chooses black and white thresholds per local block, which copes with the
        // uneven lighting of a photo.
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (_: ReaderException) {
        // Every read failure, including a picture without a code, maps to null, which the caller
        // reports as "Kein QR-Code erkannt".
        null
    }
}
