package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsEventDashboard
import de.ixsatro.androidapp.data.model.GlsMatchHoleDetail
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail
import de.ixsatro.androidapp.data.model.GlsTeamScoreboard
import de.ixsatro.androidapp.data.model.GlsWordPressError

/**
 * Each fetch unwraps the data field of a GlsEnvelope, and failures surface only as
 * GlsApiException.Server or GlsApiException.DecodingError.
 */
class GlsApiClient(
    private val gson: Gson = Gson(),
) {

    suspend fun fetchEvents(): List<GlsEvent> {
        val (body, code) = get(endpoint("events"))
        // Only 4xx and 5xx count as errors; any lower code goes on to decoding.
        if (code >= 400) {
            // Prefer the server's own message (API envelope first, then WordPress error) over the generic one.
            runCatching { gson.fromJson<GlsEnvelope<Any>>(body, object : TypeToken<GlsEnvelope<Any>>() {}.type) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            // runCatching turns a body that isn't JSON into null, so a parse failure or a missing
            // message falls through to the next step.
            runCatching { gson.fromJson(body, GlsWordPressError::class.java) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            // Reached when neither shape yields a message, e.g. an empty body.
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            // The anonymous TypeToken subclass keeps the generic type at runtime; with a raw class
            // Gson would fill the list with maps instead of GlsEvent. Gson returns null for an
            // empty body, and data may be null, so both end as DecodingError.
            gson.fromJson<GlsEnvelope<List<GlsEvent>>>(body, object : TypeToken<GlsEnvelope<List<GlsEvent>>>() {}.type)?.data
                ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            // Rethrown unchanged so the catch-all below doesn't replace it.
            throw e
        } catch (_: Exception) {
            // Malformed JSON or a type mismatch becomes DecodingError.
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchEventDashboard(eventId: Int): GlsEventDashboard {
        val (body, code) = get(endpoint("events/$eventId/dashboard"))
        if (code >= 400) {
            // Same message fallback order as in fetchEvents.
            runCatching { gson.fromJson<GlsEnvelope<Any>>(body, object : TypeToken<GlsEnvelope<Any>>() {}.type) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            runCatching { gson.fromJson(body, GlsWordPressError::class.java) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            gson.fromJson<GlsEnvelope<GlsEventDashboard>>(
                body,
                object : TypeToken<GlsEnvelope<GlsEventDashboard>>() {}.type
            )?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchTeamScoreboard(eventId: Int): GlsTeamScoreboard {
        val (body, code) = get(endpoint("events/$eventId/team-scoreboard"))
        if (code >= 400) {
            runCatching { gson.fromJson<GlsEnvelope<Any>>(body, object : TypeToken<GlsEnvelope<Any>>() {}.type) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            runCatching { gson.fromJson(body, GlsWordPressError::class.java) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            gson.fromJson<GlsEnvelope<GlsTeamScoreboard>>(
                body,
                object : TypeToken<GlsEnvelope<GlsTeamScoreboard>>() {}.type
            )?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchPlayerHoleDetail(tournamentId: Int, playerId: Int): GlsPlayerHoleDetail {
        val (body, code) = get(endpoint("tournaments/$tournamentId/players/$playerId/hole-detail"))
        if (code >= 400) {
            runCatching { gson.fromJson<GlsEnvelope<Any>>(body, object : TypeToken<GlsEnvelope<Any>>() {}.type) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            runCatching { gson.fromJson(body, GlsWordPressError::class.java) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            gson.fromJson<GlsEnvelope<GlsPlayerHoleDetail>>(
                body,
                object : TypeToken<GlsEnvelope<GlsPlayerHoleDetail>>() {}.type
            )?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchMatchHoleDetail(tournamentId: Int, groupId: Int): GlsMatchHoleDetail {
        val (body, code) = get(endpoint("tournaments/$tournamentId/matches/$groupId/hole-detail"))
        if (code >= 400) {
            runCatching { gson.fromJson<GlsEnvelope<Any>>(body, object : TypeToken<GlsEnvelope<Any>>() {}.type) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            runCatching { gson.fromJson(body, GlsWordPressError::class.java) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            gson.fromJson<GlsEnvelope<GlsMatchHoleDetail>>(
                body,
                object : TypeToken<GlsEnvelope<GlsMatchHoleDetail>>() {}.type
            )?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

}
