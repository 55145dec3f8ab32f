// Stand-in for the device camera: the system camera app that answers the app's picture request
// (ActivityResultContracts.TakePicturePreview = MediaStore.ACTION_IMAGE_CAPTURE) with a photo.
// Here the photo is a QR code drawn from a given text. Host side only (tests, start command);
// the app's code never calls it.
package stubs.host

import android.Manifest
import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import androidx.test.platform.app.InstrumentationRegistry
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object CameraStandIn {
    private var monitor: Instrumentation.ActivityMonitor? = null
    // Each test has an instrumentation of its own; a monitor is removed only from the one that holds it.
    private var owner: Instrumentation? = null

    /**
     * From now on every picture the app asks for shows a QR code of [text]. The user's grant of
     * the camera permission comes with it.
     */
    fun pointAt(text: String) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        if (owner === instrumentation) monitor?.let(instrumentation::removeMonitor)
        owner = instrumentation
        val photo = Intent().putExtra("data", qrCode(text))
        // A blocking monitor answers the started activity with this result, as the camera app would.
        monitor = instrumentation.addMonitor(
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE),
            Instrumentation.ActivityResult(Activity.RESULT_OK, photo),
            true,
        )
    }

    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix[i % matrix.width, i / matrix.width]) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
