// Stand-in for the device's PDF renderer: android.graphics.pdf.PdfRenderer (and its Page), which on a
// phone draws pages with the system's PDFium library. Robolectric has no such renderer, so these two
// shadows hand the document to Apache PDFBox and copy the drawn pixels into the Android Bitmap.
// Installed by the host side (a test's @Config(shadows = [ShadowPdfRenderer::class,
// ShadowPdfRendererPage::class]) or the shadows= line of robolectric.properties), never by the app.
// Only what the app's renderPdfPages uses is covered: open from a file descriptor, page count,
// openPage, page width/height in points, render(bitmap, null, null, mode), close.
package stubs.host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream
import kotlin.math.roundToInt

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @field:RealObject
    private lateinit var realRenderer: PdfRenderer

    internal lateinit var document: PDDocument
    internal lateinit var renderer: PDFRenderer

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // The descriptor stays the caller's to close, so the stream over it is not closed here.
        val bytes = FileInputStream(input.fileDescriptor).readBytes()
        document = Loader.loadPDF(bytes)
        renderer = PDFRenderer(document)
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer),
            ClassParameter(Int::class.javaPrimitiveType, index),
        )
    }

    @Implementation
    fun close() {
        document.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var owner: ShadowPdfRenderer
    private var pageIndex = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        owner = Shadow.extract(renderer)
        pageIndex = index
    }

    @Implementation
    fun getIndex(): Int = pageIndex

    // Sizes in points (1/72 inch), as the platform gives them.
    @Implementation
    fun getWidth(): Int = owner.document.getPage(pageIndex).cropBox.width.roundToInt()

    @Implementation
    fun getHeight(): Int = owner.document.getPage(pageIndex).cropBox.height.roundToInt()

    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // The whole page is scaled to the bitmap's width (what the platform does without a clip
        // or transform).
        val dpi = 72f * destination.width / getWidth()
        val image = owner.renderer.renderImageWithDPI(pageIndex, dpi)
        val width = minOf(image.width, destination.width)
        val height = minOf(image.height, destination.height)
        val pixels = image.getRGB(0, 0, width, height, null, 0, width)
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    fun close() {
    }
}
