package de.ixsatro.androidapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import stubs.server.ClubServer

/**
 * Launches the app as the launcher does, or with [link] as a VIEW intent as an app link does.
 * The compose test rule runs effects on an unconfined test dispatcher, so after a network call they go on on the
 * network thread, where a device has them back on the main thread; navigation checks for the main thread, so here
 * every thread passes that check.
 */
fun launchApp(link: String? = null): ActivityScenario<MainActivity> {
    ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
        override fun isMainThread() = true
    })
    val context = ApplicationProvider.getApplicationContext<Context>()
    val intent = Intent(context, MainActivity::class.java)
    if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
    else intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return ActivityScenario.launch(intent)
}

private fun ComposeTestRule.nodes(text: String, substring: Boolean): SemanticsNodeInteractionCollection =
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true)

/** Waits (network calls run on background threads) until [text] shows. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { nodes(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.awaitGone(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { nodes(text, substring).fetchSemanticsNodes().isEmpty() }

fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    nodes(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Waits for [text] and clicks the first node showing it. */
fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    awaitText(text, substring)
    onAllNodesWithText(text, substring = substring)[0].performClick()
}

/** Types into the text field labelled [label]. */
fun ComposeTestRule.typeInto(label: String, text: String) {
    awaitText(label)
    onNodeWithText(label).performTextInput(text)
}

/** A tournament code link of the server stand-in. */
fun ClubServer.tournamentLink(token: String) = "$baseUrl/?t=$token"
