/*
 * Checks OfflineScoreQueue and OfflineSyncManager directly against a MockWebServer whose
 * dispatcher answers every request. Status requests return the locked flag. Any other request has
 * its JSON body recorded in sent and gets answer(hole), or a 200 success when that returns null.
 * Tests fill the queue with enqueue, run flush for one group, and then read sent, the queue
 * entries and the manager's pending count, conflicts and lock notice. Tournament T plus a separate
 * group number per test keep the tests apart in the shared queue.
 */
package de.ixsatro.androidapp.offline

import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The offline queue's rules: the same hole replaces, the flush sends lower holes first, a conflict
 * keeps the entry until it is resolved, a lock keeps the whole queue and shows the notice.
 * Each test uses its own group; the queue file and the sync manager are process-wide. No app
 * start is needed, so a plain Application stands in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OfflineSyncTest {

    /**
     * JUnit 4 builds a new test instance for each test, so each test gets its own server.
     */
    private val server = MockWebServer()
    /**
     * The add is synchronized because the dispatcher runs on the server's thread, not the test's.
     */
    private val sent = mutableListOf<Map<*, *>>()
    /**
     * Read by the status answer; true makes every flush find the tournament locked.
     */
    private var locked = false
    /** The answer to a sync save, by hole; 200 where it gives null. */
    private var answer: (hole: Int) -> MockResponse? = { null }

    @Before
    fun setUp() {
        // Restores the process-wide queue before the server starts.
        OfflineScoreQueue.restore(ApplicationProvider.getApplicationContext())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Any path containing /sync/status gets the lock state and an empty timestamps
                // map, and is not recorded in sent.
                if (request.path!!.contains("/sync/status")) {
                    return MockResponse().setBody("""{"success":true,"data":{"locked":$locked,"timestamps":{}}}""")
                }
                // Gson turns JSON numbers in a raw Map into Double, which is why hole_nr is read
                // as Double and then converted to Int.
                val body = Gson().fromJson(request.body.readUtf8(), Map::class.java)
                synchronized(sent) { sent += body }
                return answer((body["hole_nr"] as Double).toInt())
                    ?: MockResponse().setBody("""{"success":true,"data":{"updated_at":"neu"}}""")
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * A score entry passes 7 and a null result; a match entry passes null in place of the 7, its
     * result, and true in the flag after the result. The label is Loch plus the hole.
     */
    private fun enqueue(group: Int, hole: Int, strokes: Int, baseline: String? = null, matchResult: String? = null) =
        OfflineScoreQueue.enqueue(
            T, group, if (matchResult == null) 7 else null, hole, strokes, false, matchResult, matchResult != null,
            false, baseline, "Loch $hole",
        )

    /**
     * runBlocking returns only when the flush for T's group has finished against the server's
     * /club URL.
     */
    private fun flush(group: Int) = runBlocking { OfflineSyncManager.flush(T, group, "tok", server.url("/club").toString()) }

    private fun sentHoles() = sent.map { (it["hole_nr"] as Double).toInt() }

    @Test
    fun sameHoleReplacesValueButKeepsFirstBaseline() {
        enqueue(1, 3, 5, baseline = "t1")
        enqueue(1, 3, 6, baseline = "t2")
        enqueue(1, 4, 4)
        val entries = OfflineScoreQueue.entries(T, 1)
        // The second save for hole 3 replaces 5 with 6 in place, so the entry stays ahead of hole
        // 4.
        assertEquals(listOf(3 to 6, 4 to 4), entries.map { it.holeNr to it.strokes })
        // The first baseline, t1, survives the second save's t2.
        assertEquals("t1", entries[0].baselineUpdatedAt)
        OfflineSyncManager.refreshPendingCount(T, 1)
        assertEquals(2, OfflineSyncManager.pendingCount)
        // Flushing empties group 1 again in the shared queue.
        flush(1)
    }

    @Test
    fun flushSendsLowerHolesFirstWithTheirBaselineAndEmptiesTheQueue() {
        enqueue(2, 5, 4, baseline = "t5")
        enqueue(2, 2, 3)
        enqueue(2, 9, 6)
        flush(2)
        // Enqueued as 5, 2, 9 and sent as 2, 5, 9.
        assertEquals(listOf(2, 5, 9), sentHoles())
        assertEquals("t5", sent[1]["expected_updated_at"])
        // An entry without a baseline sends no expected_updated_at key at all.
        assertTrue("expected_updated_at" !in sent[0])
        assertTrue(OfflineScoreQueue.entries(T, 2).isEmpty())
        assertEquals(0, OfflineSyncManager.pendingCount)
    }

    @Test
    fun conflictKeepsEntryUntilKeptOrDiscarded() {
        val conflict = """{"success":false,"data":{"server_strokes":7,"server_updated_at":"s2","server_entered_by_name":"Bernd"}}"""
        // Holes 4 and 6 get 409 with server strokes 7; hole 8 gets the default success.
        answer = { hole -> if (hole == 4 || hole == 6) MockResponse().setResponseCode(409).setBody(conflict) else null }
        enqueue(3, 4, 5, baseline = "s1")
        enqueue(3, 6, 4)
        enqueue(3, 8, 4)
        flush(3)
        // A conflict does not stop the flush; both conflicting entries stay queued.
        assertEquals(listOf(4, 6, 8), sentHoles())
        assertEquals(listOf(4, 6), OfflineSyncManager.conflictQueue.map { it.entry.holeNr })
        assertEquals(7, OfflineSyncManager.currentConflict!!.serverStrokes)
        // The two conflicts stay pending; hole 8 has left the queue.
        assertEquals(2, OfflineSyncManager.pendingCount)
        // A second flush leaves the entries that wait for a decision alone.
        flush(3)
        // Still three requests, so the second flush sent nothing.
        assertEquals(listOf(4, 6, 8), sentHoles())
        assertEquals(listOf(4, 6), OfflineSyncManager.conflictQueue.map { it.entry.holeNr })

        // Keep mine: sent again with the server's updated_at as the baseline.
        answer = { null }
        runBlocking { OfflineSyncManager.resolveCurrentConflictKeepMine("tok", server.url("/club").toString()) }
        // Only hole 4, the first conflict, is sent again.
        assertEquals(4, sentHoles().last())
        assertEquals("s2", sent.last()["expected_updated_at"])
        // Discard mine: nothing is sent, the entry goes.
        OfflineSyncManager.resolveCurrentConflictDiscardMine()
        // Four requests in all: three from the first flush and one from keep mine.
        assertEquals(4, sent.size)
        assertNull(OfflineSyncManager.currentConflict)
        // Hole 6 was the remaining conflict, so discarding it empties group 3.
        assertTrue(OfflineScoreQueue.entries(T, 3).isEmpty())
        assertEquals(0, OfflineSyncManager.pendingCount)
    }

    @Test
    fun matchConflictShowsServerResultAndDiscardDropsEntry() {
        // Every save gets 409 with server result b.
        answer = { MockResponse().setResponseCode(409).setBody("""{"data":{"server_result":"b","server_updated_at":"s9"}}""") }
        // A non-null match result makes this a match entry; its strokes are 0.
        enqueue(4, 2, 0, matchResult = "a")
        flush(4)
        // single() also checks that exactly one request was sent.
        assertEquals("a", sent.single()["result"])
        assertEquals("b", OfflineSyncManager.currentMatchConflict!!.serverResult)
        OfflineSyncManager.resolveCurrentMatchConflictDiscardMine()
        assertNull(OfflineSyncManager.currentMatchConflict)
        assertTrue(OfflineScoreQueue.entries(T, 4).isEmpty())
    }

    @Test
    fun lockKeepsWholeQueueAndShowsNotice() {
        // With locked true, the status check finds the lock before any save.
        locked = true
        enqueue(5, 1, 5)
        enqueue(5, 2, 4)
        flush(5)
        assertTrue(sent.isEmpty())
        assertTrue(OfflineSyncManager.lockedNotice!!.contains("gesperrt"))
        // Both entries still count as pending.
        assertEquals(2, OfflineSyncManager.pendingCount)
        // The manager is process-wide, so the notice is dismissed before the next part of the
        // test.
        OfflineSyncManager.dismissLockedNotice()

        // A lock found by the save itself (423) stops the flush with the server's message.
        locked = false
        answer = { MockResponse().setResponseCode(423).setBody("""{"message":"Turnier gesperrt."}""") }
        flush(5)
        // Hole 1 is sent and gets 423; hole 2 is never sent.
        assertEquals(listOf(1), sentHoles())
        assertEquals("Turnier gesperrt.", OfflineSyncManager.lockedNotice)
        // Both entries stay queued, including the refused hole 1.
        assertEquals(2, OfflineScoreQueue.entries(T, 5).size)
        OfflineSyncManager.dismissLockedNotice()
    }

    @Test
    fun unreachableServerKeepsQueue() {
        enqueue(6, 1, 5)
        // Shutting the server down before the flush makes its connection fail.
        server.shutdown()
        flush(6)
        assertEquals(1, OfflineScoreQueue.entries(T, 6).size)
        assertEquals(1, OfflineSyncManager.pendingCount)
    }

    private companion object {
        /**
         * One tournament id for every test; the group numbers 1 to 6 keep their entries apart.
         */
        const val T = 900
    }
}
