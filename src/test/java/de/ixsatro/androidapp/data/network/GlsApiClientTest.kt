/*
 * Tests `GlsApiClient` against a `MockWebServer` that answers each call from queued responses in
 * order. The tests check how error statuses become exception messages and how sync saves map 200,
 * 409 and 423 to result types. They also check how scorecards decode flat or nested scores, and
 * which paths, query and headers requests carry. Every response must be queued before the call
 * that consumes it, and the recorded requests are read back in the order they were sent.
 */
package de.ixsatro.androidapp.data.network

import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsMatchSyncResult
import de.ixsatro.androidapp.data.model.GlsSyncConflictData
import de.ixsatro.androidapp.data.model.GlsSyncResult
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

class GlsApiClientTest {

    /**
     * JUnit makes a new instance per test, so every test gets a fresh server and an empty response
     * queue.
     */
    private val server = MockWebServer()
    private lateinit var client: GlsApiClient

    @Before
    fun setUp() {
        server.start()
        // The base URL ends in /club/, so the asserted paths all start with /club/wp-json.
        client = GlsApiClient(server.url("/club/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    private fun answer(code: Int, body: String) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * `fail` is a Java void call, so the `throw` gives the try branch the type Nothing. Its
     * AssertionError is not a `GlsApiException` and escapes the catch.
     */
    private fun thrown(call: suspend () -> Unit): GlsApiException = try {
        runBlocking { call() }
        fail("no exception"); throw AssertionError()
    } catch (e: GlsApiException) {
        e
    }

    @Test
    fun errorStatusTakesEnvelopeThenWordPressMessageThenCodeFallback() {
        // The five calls span read, login, captain, save and sync requests, checking that all
        // share one error mapping.
        val calls: List<suspend () -> Unit> = listOf(
            { client.fetchTournaments() },
            { client.login(accessToken = "A") },
            { client.fetchCaptainMatches("tok", 7) },
            { client.saveScore("tok", 1, 2, 3, 4) },
            { client.syncSaveMatchResult("tok", 1, 2, 3, "a", null) },
        )
        // Each pass queues and consumes exactly two responses, so the queue is empty before the
        // next call.
        for (call in calls) {
            // An envelope message is used as is, and the exception is the Server subtype.
            answer(403, """{"success":false,"data":null,"message":"Dieses Turnier ist gesperrt."}""")
            val envelope = thrown(call)
            assertTrue(envelope is GlsApiException.Server)
            assertEquals("Dieses Turnier ist gesperrt.", envelope.message)

            // A body that is not JSON leaves only the status code for the fallback text.
            answer(500, "<html>Fehler</html>")
            assertEquals("Der Server hat die Anfrage abgelehnt (Code 500).", thrown(call).message)
        }
        // A WordPress error whose data does not fit the envelope's payload type falls back to its own message.
        answer(404, """{"code":"rest_no_route","message":"Keine Route gefunden.","data":{"status":404}}""")
        assertEquals("Keine Route gefunden.", thrown { client.fetchTournaments() }.message)
    }

    @Test
    fun successWithoutDataIsDecodingErrorAndWritesAcceptMessageObjects() {
        // A success envelope without data cannot yield a result, so it is a decoding error rather
        // than a server error.
        answer(200, """{"success":true,"message":null}""")
        assertTrue(thrown { client.fetchEvents() } is GlsApiException.DecodingError)
        // An empty body counts as a decoding error too.
        answer(200, "")
        assertTrue(thrown { client.confirmScorecardScores("tok", 1, 2) } is GlsApiException.DecodingError)

        val ok = """{"success":true,"data":{"message":"Gespeichert."}}"""
        // One OK answer per write below; the test passes when none of the three throws.
        answer(200, ok); answer(200, ok); answer(200, ok)
        runBlocking {
            client.captainUpdatePlayerName("tok", 7, 3, "Max", "Muster")
            client.captainToggleTournamentLocked("tok", 7, 1, true)
            client.registerPushToken("tok", 1, "dev", "android")
        }
    }

    @Test
    fun syncSavesGiveSuccessConflictAndLocked() = runBlocking {
        // A 200 returns the server's `updated_at` as the new baseline.
        answer(200, """{"success":true,"data":{"updated_at":"2024-05-01 10:15:02"}}""")
        assertEquals(GlsSyncResult.Success("2024-05-01 10:15:02"), client.syncSaveScore("tok", 1, 2, 3, 4, null))

        // A 409 decodes the server's stored strokes, time and entering name into the conflict.
        answer(409, """{"success":false,"message":"Konflikt","data":{"server_strokes":5,"server_updated_at":"2024-05-01 10:16:00","server_entered_by_name":"Max M."}}""")
        assertEquals(
            GlsSyncResult.Conflict(GlsSyncConflictData(5, "2024-05-01 10:16:00", "Max M.")),
            client.syncSaveScrambleScore("tok", 1, 2, 3, 4, "2024-05-01 10:15:02", false),
        )
        // Match conflicts carry `server_result` instead of strokes and decode into their own
        // result type.
        answer(409, """{"success":false,"data":{"server_result":"halved","server_updated_at":"x","server_entered_by_name":"Eva"}}""")
        val conflict = client.syncSaveMatchResult("tok", 1, 2, 3, "a", null) as GlsMatchSyncResult.Conflict
        assertEquals("halved", conflict.data.serverResult)

        // A 423 with a message passes it through as the lock notice.
        answer(423, """{"success":false,"message":"Gesperrt vom Admin."}""")
        assertEquals(GlsSyncResult.Locked("Gesperrt vom Admin."), client.syncSaveScore("tok", 1, 2, 3, 4, null))
        // A 423 with an empty body gets the client's own lock text.
        answer(423, "")
        assertEquals(
            GlsMatchSyncResult.Locked("Dieses Turnier wurde inzwischen gesperrt."),
            client.syncSaveMatchResult("tok", 1, 2, 3, "a", null),
        )

        // The first recorded request is the first sync save, sent with a null baseline, so
        // `expected_updated_at` is left out of the body.
        val sent = server.takeRequest().body.readUtf8()
        assertTrue(sent, sent.contains("\"strokes\":4") && !sent.contains("expected_updated_at"))
        // The second request is the scramble save, which sends its baseline as
        // `expected_updated_at`.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"expected_updated_at\":\"2024-05-01 10:15:02\""))
    }

    @Test
    fun scorecardReadsFlatScoresForTeamFormatsAndNestedOtherwise() = runBlocking {
        // Scramble cards get flat maps keyed by hole. Other formats nest them under the player id,
        // here "12".
        fun card(format: String, scores: String) = """{"success":true,"data":{"format":"$format",
            "tournament":{"id":1,"name":"T"},"group":{"id":2,"name":"G"},"total_holes":9,
            "holes":{"1":{"par":4,"stroke_index":1}},"scores":$scores,
            "score_timestamps":${if (format == "scramble") """{"1":"t1"}""" else """{"12":{"1":"t1"}}"""},
            "picked_up_holes":${if (format == "scramble") """{"2":true}""" else """{"12":{"2":true}}"""}}}"""

        answer(200, card("scramble", """{"1":4,"2":5}"""))
        val team = client.fetchScorecard("tok", 1, groupId = 2)
        assertEquals(mapOf("1" to 4, "2" to 5), team.scrambleScores)
        assertEquals(mapOf("1" to "t1"), team.scrambleScoreTimestamps)
        assertEquals(mapOf("2" to true), team.scramblePickedUpHoles)
        assertNull(team.scores)
        assertEquals(9, team.totalHoles)
        // The JSON has no first hole number, so the decoder defaults it to 1.
        assertEquals(1, team.firstHoleNumber)
        assertEquals(4, team.holes["1"]?.par)

        answer(200, card("stableford", """{"12":{"1":5}}"""))
        val single = client.fetchScorecard("tok", 1)
        assertEquals(mapOf("12" to mapOf("1" to 5)), single.scores)
        assertEquals(mapOf("12" to mapOf("1" to "t1")), single.scoreTimestamps)
        assertEquals(mapOf("12" to mapOf("2" to true)), single.pickedUpHoles)
        assertNull(single.scrambleScores)

        // `group_id` appears in the query only when the call passes a group id.
        assertEquals("/club/wp-json/gls/v1/tournaments/1/scorecard?group_id=2", server.takeRequest().path)
        assertEquals("/club/wp-json/gls/v1/tournaments/1/scorecard", server.takeRequest().path)
    }

    @Test
    fun holeDetailsWithoutFirstHoleNumberStartAtHoleOne() = runBlocking {
        // Three identical answers, one for each of the three detail calls.
        repeat(3) { answer(200, """{"success":true,"data":{"hole_count":18}}""") }
        assertEquals(1, client.fetchPlayerHoleDetail(1, 2).firstHoleNumber)
        assertEquals(1, client.fetchMatchHoleDetail(1, 2).firstHoleNumber)
        assertEquals(1, client.fetchScrambleHoleDetail(1, 2).firstHoleNumber)
    }

    @Test
    fun requestCarriesBearerTokenAndPlatformHeaders() = runBlocking {
        answer(200, """{"success":true,"data":[]}""")
        client.fetchCaptainMatches("geheim", 7)
        val request = server.takeRequest()
        assertEquals("/club/wp-json/gls/v1/captain/teams/7/matches", request.path)
        // The token argument becomes a Bearer Authorization header.
        assertEquals("Bearer geheim", request.getHeader("Authorization"))
        assertEquals("android", request.getHeader("X-GLS-Platform"))
        assertEquals("2.4.0", request.getHeader("X-GLS-App-Version"))
        assertEquals("49", request.getHeader("X-GLS-App-Build"))

        answer(200, """{"success":true,"data":[]}""")
        // `fetchTournaments` takes no token, so its request has no Authorization header but still
        // carries the platform header.
        client.fetchTournaments()
        val anonymous = server.takeRequest()
        assertNull(anonymous.getHeader("Authorization"))
        assertEquals("android", anonymous.getHeader("X-GLS-Platform"))
    }
}
