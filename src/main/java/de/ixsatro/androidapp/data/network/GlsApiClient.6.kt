package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse
import de.ixsatro.androidapp.data.model.GlsWordPressError

// Calls that save and clear scores and match results.
// Members used here and declared elsewhere in the class:
//   private fun endpoint(path: String): String
//   private suspend fun post(url: String, bodyJson: Map<String, out Any>, bearerToken: String): Pair<String, Int>
//   private suspend fun delete(url: String, bearerToken: String): Pair<String, Int>
class GlsApiClient(
    internal val gson: Gson,
) {
    // ───── Scores ─────

    suspend fun saveScore(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        holeNr: Int,
        strokes: Int,
        isPickedUp: Boolean,
    ): Int {
        val body: MutableMap<String, Any> = mutableMapOf(
            "player_id" to playerId,
            "hole_nr" to holeNr,
        )
        // A picked-up hole sends is_picked_up instead of strokes, never both.
        if (isPickedUp) body["is_picked_up"] = true else body["strokes"] = strokes
        val (text, status) = post(
            endpoint("tournaments/$tournamentId/scores"),
            body,
            bearerToken,
        )
        // Any status of 400 or above ends in an exception. The envelope message is tried first,
        // then a WordPress error body, then a fixed text with the status, e.g. "(Code 403)".
        if (status >= 400) {
            runCatching {
                val parsed = gson.fromJson<GlsEnvelope<GlsMessageResponse?>>(
                    text,
                    object : TypeToken<GlsEnvelope<GlsMessageResponse?>>() {}.type,
                )
                // A missing envelope or message leaves the lambda without throwing, which moves on
                // to the WordPress error format.
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            runCatching {
                val parsed = gson.fromJson(text, GlsWordPressError::class.java)
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }
        val parsed = try {
            gson.fromJson<GlsEnvelope<GlsMessageResponse?>>(
                text,
                object : TypeToken<GlsEnvelope<GlsMessageResponse?>>() {}.type,
            ).also {
                // A success status with no data counts as a decoding failure. Gson returns null
                // for empty text, so an empty body lands here too.
                if (it?.data == null) throw GlsApiException.DecodingError()
            }
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
        // The server may report a different stroke count; fall back to the one sent.
        val serverStrokes = parsed?.data?.strokes
        return serverStrokes ?: strokes
    }

    // ───── Match results ─────

    suspend fun saveMatchResult(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int,
        holeNr: Int,
        result: String,
    ) {
        val (text, status) = post(
            endpoint("tournaments/$tournamentId/match-results"),
            mapOf(
                "group_id" to groupId,
                "hole_nr" to holeNr,
                "result" to result,
            ),
            bearerToken,
        )
        if (status >= 400) {
            runCatching {
                val parsed = gson.fromJson<GlsEnvelope<Any?>>(
                    text,
                    object : TypeToken<GlsEnvelope<Any?>>() {}.type,
                )
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            runCatching {
                val parsed = gson.fromJson(text, GlsWordPressError::class.java)
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }
        try {
            // The parsed value is discarded. It is read only to require a non-null data field in a
            // success response.
            gson.fromJson<GlsEnvelope<Any?>>(text, object : TypeToken<GlsEnvelope<Any?>>() {}.type).also {
                if (it?.data == null) throw GlsApiException.DecodingError()
            }
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * This shares the save call's path and error handling, but sends an HTTP DELETE.
     */
    suspend fun clearMatchResult(bearerToken: String, tournamentId: Int, groupId: Int, holeNr: Int) {
        val baseUrl = endpoint("tournaments/$tournamentId/match-results")
        // Both keys go in the query string, not a body. They are Ints, so they need no URL
        // encoding.
        val finalUrl = "$baseUrl?group_id=$groupId&hole_nr=$holeNr"
        val (text, status) = delete(finalUrl, bearerToken)
        if (status >= 400) {
            runCatching {
                val parsed = gson.fromJson<GlsEnvelope<Any?>>(
                    text,
                    object : TypeToken<GlsEnvelope<Any?>>() {}.type,
                )
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            runCatching {
                val parsed = gson.fromJson(text, GlsWordPressError::class.java)
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }
        try {
            gson.fromJson<GlsEnvelope<Any?>>(text, object : TypeToken<GlsEnvelope<Any?>>() {}.type).also {
                if (it?.data == null) throw GlsApiException.DecodingError()
            }
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // ───── Scramble ─────

    suspend fun saveScrambleScore(
        bearerToken: String, tournamentId: Int, groupId: Int, holeNr: Int, strokes: Int, isPickedUp: Boolean = false,
    ): Int {
        // This mirrors saveScore, keyed by group_id instead of player_id.
        val body: MutableMap<String, Any> = mutableMapOf("group_id" to groupId, "hole_nr" to holeNr)
        if (isPickedUp) body["is_picked_up"] = true else body["strokes"] = strokes
        val (text, status) = post(
            endpoint("tournaments/$tournamentId/scramble-scores"), body, bearerToken,
        )
        if (status >= 400) {
            runCatching {
                val parsed = gson.fromJson<GlsEnvelope<GlsMessageResponse?>>(
                    text,
                    object : TypeToken<GlsEnvelope<GlsMessageResponse?>>() {}.type,
                )
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            runCatching {
                val parsed = gson.fromJson(text, GlsWordPressError::class.java)
                val m = parsed?.message ?: return@runCatching
                throw GlsApiException.Server(m)
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }
        // The same success rule as saveScore applies: data must be present, and any other parse
        // error becomes DecodingError.
        val parsed = try { gson.fromJson<GlsEnvelope<GlsMessageResponse?>>(text, object : TypeToken<GlsEnvelope<GlsMessageResponse?>>() {}.type).also { if (it?.data == null) throw GlsApiException.DecodingError() } }
        catch (e: GlsApiException) { throw e } catch (e: Exception) { throw GlsApiException.DecodingError() }
        // The server's stroke count wins when present. Otherwise the strokes argument is returned.
        return parsed?.data?.strokes ?: strokes
    }

}
