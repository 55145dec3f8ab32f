package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPdfResponse
import de.ixsatro.androidapp.data.model.GlsWordPressError

/**
 * Turns HTTP responses into either decoded data or a GlsApiException, using one error-extraction
 * sequence for every call.
 */
class GlsApiClient {
    private val gson = Gson()

    // ---------------------------------------------------------------------------
    // Scorecard
    // ---------------------------------------------------------------------------

    suspend fun submitScorecard(
        bearerToken: String?,
        tournamentId: Int,
        playerId: Int,
        ccEmail: String?,

    ) {
        val body = mutableMapOf<String, Any?>("player_id" to playerId)
        // cc_email is sent only when it is neither null nor empty, so an empty string is left out
        // of the body.
        if (!ccEmail.isNullOrEmpty()) body["cc_email"] = ccEmail
        val url = endpoint("tournaments/$tournamentId/scorecard/submit")
        val (responseBody, code) = post(url, body, bearerToken);

        // Any status of 400 or above is treated as an error. The server message is preferred,
        // first from the envelope, then from a WordPress-style error body, and finally a generic
        // text carrying the status code.
        if (code >= 400) {
            // Use the server message if available and throw it
            runCatching {
                // The TypeToken keeps the generic envelope type, which a plain class literal would
                // lose, so Gson can bind it.
                val envelope = gson.fromJson<GlsEnvelope<Map<String, Any?>?>>(
                    responseBody,
                    object : TypeToken<GlsEnvelope<Map<String, Any?>?>>() {}.type
                )
                val msg = envelope?.message
                if (msg != null) throw GlsApiException.Server(msg)
            }.onFailure { e -> if (e is GlsApiException) throw e }

            runCatching {
                val wpErr = gson.fromJson(responseBody, GlsWordPressError::class.java)
                if (wpErr?.message != null) throw GlsApiException.Server(wpErr.message)
            }.onFailure { e -> if (e is GlsApiException) throw e }

            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        try {
            val envelope = gson.fromJson<GlsEnvelope<Map<String, Any?>?>>(
                responseBody,
                object : TypeToken<GlsEnvelope<Map<String, Any?>?>>() {}.type
            )
            // A success status still requires a non-null data field. Otherwise it counts as a
            // decoding failure.
            if (envelope?.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchScorecardPdf(
        bearerToken: String?,
        tournamentId: Int,
        playerId: Int,
    ): ByteArray {
        // player_id goes in the query string. For example, tournament 12 and player 7 give the
        // endpoint path followed by "?player_id=7".
        val url = "${endpoint("tournaments/$tournamentId/scorecard/pdf")}?player_id=$playerId"
        val (body, code) = get(url,  bearerToken)
        if (code >= 400) {
            // Use the server message if available and throw it
            runCatching {
                val envelope = gson.fromJson<GlsEnvelope<Map<String, Any?>?>>(
                    body,
                    object : TypeToken<GlsEnvelope<Map<String, Any?>?>>() {}.type
                )
                val msg = envelope?.message
                if (msg != null) throw GlsApiException.Server(msg)
            }.onFailure { e -> if (e is GlsApiException) throw e }

            runCatching {
                val wpErr = gson.fromJson(body, GlsWordPressError::class.java)
                if (wpErr?.message != null) throw GlsApiException.Server(wpErr.message)
            }.onFailure { e -> if (e is GlsApiException) throw e }

            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        val pdfData = try {
            val envelope = gson.fromJson<GlsEnvelope<GlsPdfResponse?>>(
                body,
                object : TypeToken<GlsEnvelope<GlsPdfResponse?>>() {}.type
            )
            envelope?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
        // This decode sits outside the try, so a malformed pdfBase64 surfaces as the decoder's own
        // exception rather than DecodingError.
        return android.util.Base64.decode(pdfData.pdfBase64, android.util.Base64.DEFAULT)
    }


    // ---------------------------------------------------------------------------
    // PDF-Scorekarten
    // ---------------------------------------------------------------------------

    /** Matchplay Gruppen-Scorekarte als PDF. */
    suspend fun fetchMatchplayScorecardPdf(
        bearerToken: String?,
        tournamentId: Int,
        groupId: Int,
    ): ByteArray {
        // Unlike the single-player PDF, this URL identifies the group in the path and has no query
        // parameters.
        val url = endpoint("tournaments/$tournamentId/matches/$groupId/scorecard-pdf")
        val (body, code) = get(url,  bearerToken)
        if (code >= 400) {
            runCatching {
                val envelope = gson.fromJson<GlsEnvelope<Map<String, Any?>?>>(
                    body,
                    object : TypeToken<GlsEnvelope<Map<String, Any?>?>>() {}.type
                )
                val msg = envelope?.message
                if (msg != null) throw GlsApiException.Server(msg)
            }.onFailure { e -> if (e is GlsApiException) throw e }
            runCatching {
                val wpErr = gson.fromJson(body, GlsWordPressError::class.java)
                if (wpErr?.message != null) throw GlsApiException.Server(wpErr.message)
            }.onFailure { e -> if (e is GlsApiException) throw e }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        val pdfData = try {
            val envelope = gson.fromJson<GlsEnvelope<GlsPdfResponse?>>(
                body, object : TypeToken<GlsEnvelope<GlsPdfResponse?>>() {}.type
            )
            envelope?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) { throw e }
        catch (_: Exception) { throw GlsApiException.DecodingError() }
        return android.util.Base64.decode(pdfData.pdfBase64, android.util.Base64.DEFAULT)
    }

    /** Scramble Gruppen-Scorekarte als PDF. */
    suspend fun fetchScrambleScorecardPdf(
        bearerToken: String?,
        tournamentId: Int,
        groupId: Int,
    ): ByteArray {
        val url = endpoint("tournaments/$tournamentId/scramble/$groupId/scorecard-pdf")
        val (body, code) = get(url,  bearerToken)
        if (code >= 400) {
            runCatching {
                val envelope = gson.fromJson<GlsEnvelope<Map<String, Any?>?>>(
                    body,
                    object : TypeToken<GlsEnvelope<Map<String, Any?>?>>() {}.type
                )
                val msg = envelope?.message
                if (msg != null) throw GlsApiException.Server(msg)
            }.onFailure { e -> if (e is GlsApiException) throw e }
            runCatching {
                val wpErr = gson.fromJson(body, GlsWordPressError::class.java)
                if (wpErr?.message != null) throw GlsApiException.Server(wpErr.message)
            }.onFailure { e -> if (e is GlsApiException) throw e }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        val pdfData = try {
            val envelope = gson.fromJson<GlsEnvelope<GlsPdfResponse?>>(
                body, object : TypeToken<GlsEnvelope<GlsPdfResponse?>>() {}.type
            )
            envelope?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) { throw e }
        catch (_: Exception) { throw GlsApiException.DecodingError() }
        return android.util.Base64.decode(pdfData.pdfBase64, android.util.Base64.DEFAULT)
    }
}
