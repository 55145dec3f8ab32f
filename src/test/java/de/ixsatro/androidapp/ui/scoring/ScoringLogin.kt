package de.ixsatro.androidapp.ui.scoring

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import de.ixsatro.androidapp.auth.AuthSession
import de.ixsatro.androidapp.data.network.KnownServerStore
import de.ixsatro.androidapp.MainActivity
import de.ixsatro.androidapp.awaitText
import de.ixsatro.androidapp.clickText
import de.ixsatro.androidapp.launchApp
import de.ixsatro.androidapp.tournamentLink
import de.ixsatro.androidapp.typeInto
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ClubServer

/** From the tournament link through the login screen (tee time picked where not 08:00) to the home. */
internal fun ComposeTestRule.loginPlayer(server: ClubServer, token: String, teeTime: String, code: String): ActivityScenario<MainActivity> {
    val app = launchApp(server.tournamentLink(token))
    awaitText("Code")
    if (teeTime != "08:00") {
        clickText("08:00")
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(teeTime.take(2).toInt(), teeTime.takeLast(2).toInt())
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    typeInto("Code", code)
    onNode(hasText("Anmelden") and hasClickAction()).performClick()
    return app
}

/**
 * Clicks the [index]th node showing [text]. The tests run on a tall screen (no scrolling: performScrollTo's
 * scroll never runs on the queued effect dispatcher).
 */
internal fun ComposeTestRule.tap(text: String, index: Int = 0) {
    awaitText(text)
    onAllNodesWithText(text)[index].performClick()
}

/** The system back key. */
internal fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

/**
 * Ends the test as a process end on a fresh install would: session and known server, which AuthSession and
 * KnownServerStore restore only once per process, do not carry over into the next test in this JVM; then the app
 * closes (its polls and animations stop).
 */
internal fun ActivityScenario<MainActivity>?.closeAndEndSession() {
    this?.onActivity { AuthSession.logout(it); KnownServerStore.forget(it) }
    this?.close()
}
