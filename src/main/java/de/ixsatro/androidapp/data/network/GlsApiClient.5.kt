package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsScoringStatus
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail
import de.ixsatro.androidapp.data.model.GlsWordPressError

/**
 * Every call maps failures to GlsApiException: Server for error statuses, DecodingError when a
 * success body lacks envelope data.
 */
class GlsApiClient(
    private val gson: Gson,
) {

    // ------------------------------------------------------------------
    // Scramble hole detail endpoint
    // ------------------------------------------------------------------

    /**
     * Fetch the scramble hole detail view for one group in one tournament.
     * No bearer token is sent. Throws [GlsApiException] on server or
     * decoding errors.
     */
    suspend fun fetchScrambleHoleDetail(tournamentId: Int, groupId: Int): GlsScrambleHoleDetail {
        val path = "tournaments/$tournamentId/scramble/$groupId/hole-detail"
        // A null token is passed on purpose; this detail view is fetched without user credentials.
        val (body, code) = get(endpoint(path), bearerToken = null)
        // Any status of 400 or above is an error; lower codes go on to the success parse. Error
        // messages are tried in order: GLS envelope message, then WordPress error message, then a
        // generic text with the status code.
        if (code >= 400) {
            try {
                val env = gson.fromJson<GlsEnvelope<Any?>>(
                    body,
                    object : TypeToken<GlsEnvelope<Any?>>() {}.type,
                )
                env?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore -- fall through to wordpress-error parse
            }
            try {
                val wp = gson.fromJson(body, GlsWordPressError::class.java)
                wp?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore
            }
            // Reached only when neither shape yielded a non-null message, e.g. an empty or HTML
            // error body.
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            val env = gson.fromJson<GlsEnvelope<GlsScrambleHoleDetail?>>(
                body,
                object : TypeToken<GlsEnvelope<GlsScrambleHoleDetail?>>() {}.type,
            )
            // A null envelope (Gson returns null for an empty body) or a null data field counts as
            // a decoding failure, not an empty result.
            env?.data ?: throw GlsApiException.DecodingError()
        } catch (ex: GlsApiException) {
            throw ex
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // ------------------------------------------------------------------
    // Scoring status endpoint
    // ------------------------------------------------------------------

    /**
     * Fetch the per-tournament scoring status.
     * Throws on auth / network / decode failure.
     */
    suspend fun fetchScoringStatus(bearerToken: String, tournamentId: Int): GlsScoringStatus {
        val path = "tournaments/$tournamentId/scoring-status"
        val (body, code) = get(endpoint(path), bearerToken = bearerToken)
        if (code >= 400) {
            try {
                val env = gson.fromJson<GlsEnvelope<Any?>>(
                    body,
                    object : TypeToken<GlsEnvelope<Any?>>() {}.type,
                )
                env?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore
            }
            try {
                val wp = gson.fromJson(body, GlsWordPressError::class.java)
                wp?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            val env = gson.fromJson<GlsEnvelope<GlsScoringStatus?>>(
                body,
                object : TypeToken<GlsEnvelope<GlsScoringStatus?>>() {}.type,
            )
            env?.data ?: throw GlsApiException.DecodingError()
        } catch (ex: GlsApiException) {
            throw ex
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Dismiss a personal organiser message for a tournament.
     */
    suspend fun dismissPersonalMessage(
        bearerToken: String,
        tournamentId: Int,
        messageId: Int,
    ) {
        val path = "tournaments/$tournamentId/personal-message/dismiss"
        // Serialised as a JSON object with the single key message_id.
        val payload = mapOf("message_id" to messageId)
        val (body, code) = post(endpoint(path), payload, bearerToken)
        if (code >= 400) {
            try {
                val env = gson.fromJson<GlsEnvelope<Any?>>(
                    body,
                    object : TypeToken<GlsEnvelope<Any?>>() {}.type,
                )
                env?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore
            }
            try {
                val wp = gson.fromJson(body, GlsWordPressError::class.java)
                wp?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        // Validate the envelope shape (errors raise above); throw DecodingError
        // if the 2xx body is not a GLS envelope with data:
        try {
            // The parsed data is discarded, but a 2xx reply must still carry non-null data, or the
            // dismiss is reported as a DecodingError.
            gson.fromJson<GlsEnvelope<Any?>>(
                body,
                object : TypeToken<GlsEnvelope<Any?>>() {}.type,
            )?.data ?: throw GlsApiException.DecodingError()
        } catch (ex: GlsApiException) {
            throw ex
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // ------------------------------------------------------------------
    // Player scorecard endpoint
    // ------------------------------------------------------------------

    /**
     * Fetch the player scorecard for one tournament.
     *
     * @param bearerToken The user's Bearer token.
     * @param tournamentId The GLS tournament id.
     * @param groupId Optional group/flight id, sent as `group_id` query
     *               parameter when not `null`.
     */
    suspend fun fetchScorecard(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int? = null,
    ): GlsScorecard {
        val basePath = "tournaments/$tournamentId/scorecard"
        // The query is only appended when a group is given. For tournament 12 and group 3 the url
        // is endpoint("tournaments/12/scorecard") + "?group_id=3"; with no group it is the bare
        // endpoint.
        val url = endpoint(basePath) + (if (groupId != null) "?group_id=$groupId" else "")
        val (body, code) = get(url, bearerToken = bearerToken)
        if (code >= 400) {
            try {
                val env = gson.fromJson<GlsEnvelope<Any?>>(
                    body,
                    object : TypeToken<GlsEnvelope<Any?>>() {}.type,
                )
                env?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore
            }
            try {
                val wp = gson.fromJson(body, GlsWordPressError::class.java)
                wp?.message?.let { throw GlsApiException.Server(it) }
            } catch (ex: GlsApiException) {
                throw ex
            } catch (_: Throwable) {
                // ignore
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            val env = gson.fromJson<GlsEnvelope<GlsScorecard?>>(
                body,
                object : TypeToken<GlsEnvelope<GlsScorecard?>>() {}.type,
            )
            env?.data ?: throw GlsApiException.DecodingError()
        } catch (ex: GlsApiException) {
            throw ex
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

}
