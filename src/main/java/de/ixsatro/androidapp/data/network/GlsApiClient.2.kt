package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard
import de.ixsatro.androidapp.data.model.GlsWordPressError

class GlsApiClient {

    private val gson = Gson()

    /** Liest die Schiedsrichter-Uebersicht eines Turniers. */
    suspend fun fetchRefereeDashboard(bearerToken: String, tournamentId: Int): GlsRefereeDashboard {
        val url = endpoint("tournaments/$tournamentId/referee-dashboard")
        val (body, code) = get(url, bearerToken)
        // Only status codes of 400 and above count as failures. Anything lower goes on to
        // decoding.
        if (code >= 400) {
            // Prefer the server's own error message, then the WordPress error, then a generic one
            runCatching {
                gson.fromJson<GlsEnvelope<GlsRefereeDashboard>>(body, object : TypeToken<GlsEnvelope<GlsRefereeDashboard>>() {}.type)?.message?.let { throw GlsApiException.Server(it) }
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            runCatching {
                val error = gson.fromJson(body, GlsWordPressError::class.java)
                if (error?.message != null) throw GlsApiException.Server(error.message)
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            // The status code is kept in the fallback text. For example, a 403 with an empty body
            // yields "(Code 403)".
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            // The anonymous TypeToken subclass keeps the generic arguments at runtime. A plain
            // class literal would lose the type of data.
            val envelope: GlsEnvelope<GlsRefereeDashboard> = gson.fromJson<GlsEnvelope<GlsRefereeDashboard>>(body, object : TypeToken<GlsEnvelope<GlsRefereeDashboard>>() {}.type)
                ?: throw GlsApiException.DecodingError()
            // A success status without data is still treated as unreadable.
            envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /** Setzt die Verwarnung einer Gruppe. */
    suspend fun sendRefereeWarning(bearerToken: String, groupId: Int, warned: Boolean) {
        val url = endpoint("referee/warning")
        // The flag is sent as 1 or 0 rather than as a JSON boolean.
        val (body, code) = post(url, mapOf("group_id" to groupId, "warned" to if (warned) 1 else 0), bearerToken)
        if (code >= 400) {
            runCatching {
                gson.fromJson<GlsEnvelope<Map<String, Any?>>>(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)?.message?.let { throw GlsApiException.Server(it) }
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            runCatching {
                val error = gson.fromJson(body, GlsWordPressError::class.java)
                if (error?.message != null) throw GlsApiException.Server(error.message)
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        try {
            val envelope: GlsEnvelope<Map<String, Any?>>? = gson.fromJson(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)
            // The response is only validated, never returned. A missing data field fails the call
            // even after a success status.
            if (envelope?.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /** Sendet eine Turnier-Alarmmeldung. */
    suspend fun sendRefereeAlert(bearerToken: String, tournamentId: Int, alertStatus: String) {
        val url = endpoint("referee/alert")
        val (body, code) = post(url, mapOf("tournament_id" to tournamentId, "alert_status" to alertStatus), bearerToken)
        if (code >= 400) {
            runCatching {
                gson.fromJson<GlsEnvelope<Map<String, Any?>>>(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)?.message?.let { throw GlsApiException.Server(it) }
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            runCatching {
                val error = gson.fromJson(body, GlsWordPressError::class.java)
                if (error?.message != null) throw GlsApiException.Server(error.message)
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        try {
            val envelope: GlsEnvelope<Map<String, Any?>>? = gson.fromJson(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)
            if (envelope?.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /** Sendet eine Nachricht an einen Spieler oder an alle. */
    suspend fun sendRefereeMessage(bearerToken: String, tournamentId: Int, playerIdOrAll: String, message: String) {
        val url = endpoint("referee/message")
        // The recipient is a String rather than an Int, so the same field can address one player
        // or all of them.
        val (body, code) = post(url, mapOf("tournament_id" to tournamentId, "player_id" to playerIdOrAll, "message" to message), bearerToken)
        if (code >= 400) {
            runCatching {
                gson.fromJson<GlsEnvelope<Map<String, Any?>>>(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)?.message?.let { throw GlsApiException.Server(it) }
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            runCatching {
                val error = gson.fromJson(body, GlsWordPressError::class.java)
                if (error?.message != null) throw GlsApiException.Server(error.message)
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        try {
            val envelope: GlsEnvelope<Map<String, Any?>>? = gson.fromJson(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)
            if (envelope?.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }
}
