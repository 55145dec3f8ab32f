package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSignatureStatus
import de.ixsatro.androidapp.data.model.GlsWordPressError

import java.net.URLEncoder

/**
 * Each call returns only after a successful response with envelope data, and otherwise throws
 * GlsApiException.
 */
class GlsApiClient {

    private val gson = Gson()

    // -------------------------------------------------------------------------
    // Scorecard states
    // -------------------------------------------------------------------------

    suspend fun setScorecardMarker(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        markerPlayerId: Int
    ) {
        // tournamentId is an Int, so interpolating it cannot add path segments.
        val url = endpoint("tournaments/${tournamentId}/scorecard/marker")
        val bodyMap: Map<String, Any> = mapOf(
            "player_id" to playerId,
            "marker_player_id" to markerPlayerId
        )

        val (bodyString, statusCode) = post(url, bodyMap, bearerToken)

        // Any status of 400 or more is an error. The body is searched for a server message in two
        // shapes, and a generic message with the status code is the fallback.
        if (statusCode >= 400) {
            try {
                // The anonymous TypeToken subclass keeps the generic argument at runtime, which a
                // plain class literal would lose to erasure.
                val errorType = object : TypeToken<GlsEnvelope<Any>>() {}.type
                val envelope: GlsEnvelope<Any>? = gson.fromJson(bodyString, errorType)
                envelope?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                // Rethrown so the Server error raised inside the try is not swallowed by the
                // Throwable catch below.
                throw e
            } catch (ignored: Throwable) {
            }
            // Tried only when the envelope shape gave no message, for a body in the
            // GlsWordPressError shape.
            try {
                val errorObj = gson.fromJson(bodyString, GlsWordPressError::class.java)
                errorObj?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (ignored: Throwable) {
            }
            // Reached when neither shape parses or both lack a message, including an empty body.
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }

        // Gson returns null for an empty body, so an empty success response also ends in
        // DecodingError.
        try {
            val envelopeType = object : TypeToken<GlsEnvelope<Any>>() {}.type
            val envelope: GlsEnvelope<Any> = gson.fromJson(bodyString, envelopeType)
                ?: throw GlsApiException.DecodingError()
            // A success status alone is not accepted. The envelope must carry data even though
            // this call returns nothing, and a missing data field counts as a decoding error.
            if (envelope.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun confirmScorecardScores(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int
    ) {
        val url = endpoint("tournaments/${tournamentId}/scorecard/confirm")
        val bodyMap: Map<String, Any> = mapOf("player_id" to playerId)

        val (bodyString, statusCode) = post(url, bodyMap, bearerToken)

        if (statusCode >= 400) {
            try {
                val errorType = object : TypeToken<GlsEnvelope<Any>>() {}.type
                val envelope: GlsEnvelope<Any>? = gson.fromJson(bodyString, errorType)
                envelope?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (ignored: Throwable) {
            }
            try {
                val errorObj = gson.fromJson(bodyString, GlsWordPressError::class.java)
                errorObj?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (ignored: Throwable) {
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }

        try {
            val envelopeType = object : TypeToken<GlsEnvelope<Any>>() {}.type
            val envelope: GlsEnvelope<Any> = gson.fromJson(bodyString, envelopeType)
                ?: throw GlsApiException.DecodingError()
            if (envelope.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Returns the signature status taken from the envelope data. The signature string is sent
     * unchanged inside the JSON body.
     */
    suspend fun saveScorecardSignature(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        type: String,
        signaturePngDataUrl: String
    ): GlsSignatureStatus {
        val url = endpoint("tournaments/${tournamentId}/scorecard/signature")
        val bodyMap: Map<String, Any> = mapOf(
            "player_id" to playerId,
            "type" to type,
            "signature" to signaturePngDataUrl
        )

        val (bodyString, statusCode) = post(url, bodyMap, bearerToken)

        if (statusCode >= 400) {
            try {
                val errorType = object : TypeToken<GlsEnvelope<Any>>() {}.type
                val envelope: GlsEnvelope<Any>? = gson.fromJson(bodyString, errorType)
                envelope?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (ignored: Throwable) {
            }
            try {
                val errorObj = gson.fromJson(bodyString, GlsWordPressError::class.java)
                errorObj?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (ignored: Throwable) {
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }

        try {
            val envelopeType = object : TypeToken<GlsEnvelope<GlsSignatureStatus>>() {}.type
            val envelope: GlsEnvelope<GlsSignatureStatus> = gson.fromJson(bodyString, envelopeType)
                ?: throw GlsApiException.DecodingError()
            return envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Unlike the other calls, this sends its parameters in the query string, not in a body.
     */
    suspend fun clearScorecardSignature(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        type: String
    ): GlsSignatureStatus {
        val baseUrl = endpoint("tournaments/${tournamentId}/scorecard/signature")
        // The type is a query value and must not be able to add further parameters
        val encodedType = URLEncoder.encode(type, "UTF-8")
        // Only type needs encoding because playerId is an Int. URLEncoder uses form encoding, so a
        // space in type is sent as "+".
        val urlWithQuery = "$baseUrl?player_id=$playerId&type=$encodedType"

        val (bodyString, statusCode) = delete(urlWithQuery, bearerToken)

        if (statusCode >= 400) {
            try {
                val errorType = object : TypeToken<GlsEnvelope<Any>>() {}.type
                val envelope: GlsEnvelope<Any>? = gson.fromJson(bodyString, errorType)
                envelope?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (ignored: Throwable) {
            }
            try {
                val errorObj = gson.fromJson(bodyString, GlsWordPressError::class.java)
                errorObj?.message?.let {
                    throw GlsApiException.Server(it)
                }
            } catch (e: GlsApiException) {
                throw e
            } catch (ignored: Throwable) {
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }

        try {
            val envelopeType = object : TypeToken<GlsEnvelope<GlsSignatureStatus>>() {}.type
            val envelope: GlsEnvelope<GlsSignatureStatus> = gson.fromJson(bodyString, envelopeType)
                ?: throw GlsApiException.DecodingError()
            return envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

}
