package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsCaptainPlayer
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsWordPressError

/**
 * Captain-area calls: fetch match and player lists, send name and lock updates
 * to the server, and turn error responses into API exceptions.
 */
class GlsApiClient internal constructor(private val baseUrl: String) {

    private val gson = Gson()

    private fun endpoint(path: String): String {
        // Makes sure exactly one slash comes before "wp-json", whether or not baseUrl ends with
        // one.
        val normalized = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return "${normalized}wp-json/$path"
    }

    // ─── Captain-Endpoints ────────────────────────────────────────────────────

    suspend fun fetchCaptainMatches(bearerToken: String, teamId: Int): List<GlsCaptainMatch> {
        val url = endpoint("captain/teams/$teamId/matches")
        val (body, code) = get(url, bearerToken)

        // Any status of 400 or above is an error. A readable server message wins; otherwise the
        // generic error carries the status code.
        if (code >= 400) {
            decodeServer(body) { throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        return try {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds model objects, not maps.
            val type = object : TypeToken<GlsEnvelope<List<GlsCaptainMatch>>>() {}.type
            val envelope: GlsEnvelope<List<GlsCaptainMatch>> = gson.fromJson(body, type)
            envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchCaptainPlayers(bearerToken: String, teamId: Int): List<GlsCaptainPlayer> {
        val url = endpoint("captain/teams/$teamId/players")
        val (body, code) = get(url, bearerToken)

        if (code >= 400) {
            decodeServer(body) { throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        return try {
            val type = object : TypeToken<GlsEnvelope<List<GlsCaptainPlayer>>>() {}.type
            val envelope: GlsEnvelope<List<GlsCaptainPlayer>> = gson.fromJson(body, type)
            envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun captainUpdatePlayerName(
        bearerToken: String, teamId: Int, playerId: Int, firstName: String, lastName: String,
    ) {
        val url = endpoint("captain/teams/$teamId/players/$playerId/name")
        val body = mapOf("first_name" to firstName, "last_name" to lastName)
        val (resp, code) = post(url, body, bearerToken)

        if (code >= 400) {
            decodeServer(resp) { throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        try {
            val type = object : TypeToken<GlsEnvelope<Boolean>>() {}.type
            val envelope: GlsEnvelope<Boolean> = gson.fromJson(resp, type)
            // Only a missing data field fails here; a false value is accepted as success.
            if (envelope.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun captainToggleTournamentLocked(
        bearerToken: String, teamId: Int, tournamentId: Int, locked: Boolean,
    ) {
        val url = endpoint("captain/teams/$teamId/tournaments/$tournamentId/lock")
        // The flag is sent as the number 1 or 0, not as a JSON boolean.
        val body = mapOf("locked" to if (locked) 1 else 0)
        val (resp, code) = post(url, body, bearerToken)

        if (code >= 400) {
            decodeServer(resp) { throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        try {
            val type = object : TypeToken<GlsEnvelope<Boolean>>() {}.type
            val envelope: GlsEnvelope<Boolean> = gson.fromJson(resp, type)
            if (envelope.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // ─── Hilfsfunktionen ──────────────────────────────────────────────────────

    private inline fun decodeServer(body: String, throwIt: (GlsApiException.Server) -> Unit) {
        try {
            val type = object : TypeToken<GlsEnvelope<Any?>>() {}.type
            val envelope: GlsEnvelope<Any?>? = gson.fromJson(body, type)
            // The return stops a second throw from the WordPress fallback once the envelope
            // message has been used.
            if (envelope?.message != null) {
                throwIt(GlsApiException.Server(envelope.message))
                return
            }
        } catch (e: GlsApiException.Server) {
            throw e
        } catch (e: Throwable) { /* nicht dekodierbar --> nicht relevant */ }

        try {
            val parsed = gson.fromJson(body, GlsWordPressError::class.java)
            if (parsed?.message != null) {
                throwIt(GlsApiException.Server(parsed.message))
            }
        } catch (e: GlsApiException.Server) {
            throw e
        } catch (e: Throwable) { /* nicht dekodierbar --> nicht relevant */ }
    }
}
