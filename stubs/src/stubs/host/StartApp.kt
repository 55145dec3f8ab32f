// The start command (README): starts the club server stand-in and launches the app under Robolectric
// as Android starts it (GlsApplication, then MainActivity; with -Dstart.link=... as the launch intent's
// link, "{server}" standing for the server's base URL), prints the texts on screen and writes a
// screenshot (-Dstart.screenshot, default target/screenshots/start.png). -Dstart.wait: ms to let it settle.
//   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.link='{server}?t=TOKEN'
// Not a test: surefire's default includes do not match the class name, so a plain `mvn test` skips it.
package stubs.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    // Effects and the screens' coroutine scopes run on the main looper, as on a device.
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    @Test
    fun start() {
        val server = Host.start()
        println("Club-Server: ${server.baseUrl}")
        // As the launcher starts the app: its launch intent (MainActivity), here optionally with a link.
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        System.getProperty("start.link")?.takeIf { it.isNotBlank() }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it.replace("{server}", server.baseUrl))
            println("Link: ${intent.data}")
        }
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            settle(System.getProperty("start.wait")?.toLongOrNull() ?: 3000)
            println("---- Bildschirm ----")
            compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true)
                .fetchSemanticsNodes().mapNotNull(::label).forEach(::println)
            println("--------------------")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                var result = -1
                PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
                shadowOf(Looper.getMainLooper()).idle()
                check(result == PixelCopy.SUCCESS) { "PixelCopy: $result" }
                val file = File(System.getProperty("start.screenshot") ?: "target/screenshots/start.png")
                file.parentFile?.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${file.absolutePath}")
            }
        }
    }

    /** Lets network calls on background threads finish and the UI catch up. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            compose.waitForIdle()
            Thread.sleep(50)
        }
    }

    private fun label(node: SemanticsNode): String? {
        val c = node.config
        val parts = listOfNotNull(
            c.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            c.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" },
            c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
        ).filter { it.isNotBlank() }
        return parts.takeIf { it.isNotEmpty() }?.joinToString(" ")
    }
}
