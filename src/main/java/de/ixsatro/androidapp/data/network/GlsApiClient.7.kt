package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncResult
import de.ixsatro.androidapp.data.model.GlsSyncStatusIndividual
import de.ixsatro.androidapp.data.model.GlsSyncStatusTeam
import de.ixsatro.androidapp.data.model.GlsWordPressError

class GlsApiClient(
    private val gson: Gson,
) {
    // clearScrambleScore entfernt einen einzelnen Loch-Score der Scramble-Gruppe
    // per DELETE auf dem Server.
    suspend fun clearScrambleScore(bearerToken: String?, tournamentId: Int, groupId: Int, holeNr: Int) {
        val url = endpoint("tournaments/$tournamentId/scramble-scores") + "?group_id=$groupId&hole_nr=$holeNr"
        val (body, code) = delete(url, bearerToken)
        // Any status of 400 or above is an error. Lower codes, including 3xx, go on to decode the
        // success envelope.
        if (code >= 400) {
            try {
                val type = object : TypeToken<GlsEnvelope<kotlin.Unit>>() {}.type
                // The envelope's own message is tried first because it is the most specific text.
                // If the body does not parse, that failure is swallowed so the next format can be
                // tried.
                gson.fromJson<GlsEnvelope<kotlin.Unit>>(body, type)?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                // This rethrow lets the Server exception built above escape the catch-all below
                // it.
                throw e
            } catch (_: Throwable) {}
            // The second fallback is the WordPress-style error body. It only runs when the
            // envelope gave no message.
            try {
                gson.fromJson(body, GlsWordPressError::class.java)?.message?.let { throw GlsApiException.Server(it) }
            } catch (e: GlsApiException) {
                throw e
            } catch (_: Throwable) {}
            // If neither format yields a message, the HTTP code is still shown to the user.
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        try {
            val type = object : TypeToken<GlsEnvelope<Map<String, Any>>>() {}.type
            // The result is discarded, but a success reply without an envelope or without data
            // still raises DecodingError. An empty 2xx body therefore counts as a failure.
            gson.fromJson<GlsEnvelope<Map<String, Any>>>(body, type)?.data
                ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            // A DecodingError thrown inside the try is passed on unchanged rather than being
            // caught again as a generic Exception.
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // clearScore entfernt den Loch-Score eines einzelnen Spielers per DELETE
    // auf dem Server.
    suspend fun clearScore(bearerToken: String?, tournamentId: Int, playerId: Int, holeNr: Int) {
        val url = endpoint("tournaments/$tournamentId/scores") + "?player_id=$playerId&hole_nr=$holeNr"
        val (body, code) = delete(url, bearerToken)
        if (code >= 400) {
            try {
                val type = object : TypeToken<GlsEnvelope<kotlin.Unit>>() {}.type
                gson.fromJson<GlsEnvelope<kotlin.Unit>>(body, type)?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (_: Throwable) {}
            try {
                gson.fromJson(body, GlsWordPressError::class.java)?.message?.let { throw GlsApiException.Server(it) }
            } catch (e: GlsApiException) {
                throw e
            } catch (_: Throwable) {}
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        try {
            val type = object : TypeToken<GlsEnvelope<Map<String, Any>>>() {}.type
            gson.fromJson<GlsEnvelope<Map<String, Any>>>(body, type)?.data
                ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * This reads the same sync/status endpoint as fetchSyncStatusTeam. The caller chooses the
     * variant whose shape matches the group.
     */
    suspend fun fetchSyncStatusIndividual(
        bearerToken: String?,
        tournamentId: Int,
        groupId: Int,
    ): GlsSyncStatusIndividual {
        val (body, code) = get(
            endpoint("tournaments/$tournamentId/sync/status") + "?group_id=$groupId",
            bearerToken,
        )
        if (code >= 400) {
            try {
                val errorType = object : TypeToken<GlsEnvelope<kotlin.Unit>>() {}.type
                gson.fromJson<GlsEnvelope<kotlin.Unit>>(body, errorType)?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (_: Throwable) {}
            try {
                gson.fromJson(body, GlsWordPressError::class.java)?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (_: Throwable) {}
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        try {
            val type = object : TypeToken<GlsEnvelope<GlsSyncStatusIndividual>>() {}.type
            val envelope = gson.fromJson<GlsEnvelope<GlsSyncStatusIndividual>>(body, type)
                ?: throw GlsApiException.DecodingError()
            // A parsed envelope with null data is treated the same as an unparsable body.
            return envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // fetchSyncStatusTeam: Team-Variante von fetchSyncStatusIndividual; gleicher
    // Endpunkt, aber als GlsSyncStatusTeam dekodiert.
    suspend fun fetchSyncStatusTeam(
        bearerToken: String?,
        tournamentId: Int,
        groupId: Int,
    ): GlsSyncStatusTeam {
        val (body, code) = get(
            endpoint("tournaments/$tournamentId/sync/status") + "?group_id=$groupId",
            bearerToken,
        )
        if (code >= 400) {
            try {
                val errorType = object : TypeToken<GlsEnvelope<kotlin.Unit>>() {}.type
                gson.fromJson<GlsEnvelope<kotlin.Unit>>(body, errorType)?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (_: Throwable) {}
            try {
                gson.fromJson(body, GlsWordPressError::class.java)?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (_: Throwable) {}
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        try {
            val type = object : TypeToken<GlsEnvelope<GlsSyncStatusTeam>>() {}.type
            val envelope = gson.fromJson<GlsEnvelope<GlsSyncStatusTeam>>(body, type)
                ?: throw GlsApiException.DecodingError()
            return envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * This posts one hole score to the sync endpoint. The reply is checked by decodeSyncResult,
     * not by the inline error handling used above.
     */
    suspend fun syncSaveScore(
        bearerToken: String?,
        tournamentId: Int,
        playerId: Int,
        holeNr: Int,
        strokes: Int,
        expectedUpdatedAt: String?,
        isPickedUp: Boolean = false,
    ): GlsSyncResult {
        val body = mutableMapOf<String, Any>(
            "player_id" to playerId,
            "hole_nr" to holeNr,
            "strokes" to strokes,
        )
        // expected_updated_at is left out when null rather than sent as JSON null. The server
        // therefore sees no expected timestamp at all.
        if (expectedUpdatedAt != null) {
            body["expected_updated_at"] = expectedUpdatedAt
        }
        // is_picked_up is only sent when true, so a false value never appears in the request.
        if (isPickedUp) {
            body["is_picked_up"] = true
        }
        val (responseBody, code) = post(
            endpoint("tournaments/$tournamentId/sync/score"),
            body,
            bearerToken,
        )
        return decodeSyncResult(responseBody, code)
    }

}
