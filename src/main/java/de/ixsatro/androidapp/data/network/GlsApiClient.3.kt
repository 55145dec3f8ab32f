package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsLeaderboard
import de.ixsatro.androidapp.data.model.GlsMatchDashboard
import de.ixsatro.androidapp.data.model.GlsScrambleDashboard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.model.GlsWordPressError

/**
 * Every call either returns the envelope's data payload or throws GlsApiException; server messages
 * are passed through as they come.
 */
class GlsApiClient() {
    val gson: Gson

    suspend fun registerPushToken(bearerToken: String, tournamentId: Int, deviceToken: String, platform: String) {
        val (text, statusCode) = post(endpoint("push/register"), mapOf(
            "tournament_id" to tournamentId,
            "device_token" to deviceToken,
            "platform" to platform
        ), bearerToken)
        // Only 400 and above count as failure; any lower code, including redirects, goes on to
        // success decoding.
        if (statusCode >= 400) {
            // Prefer the message from the API envelope, then the WordPress error, then a generic one.
            try {
                // The anonymous TypeToken subclass keeps the generic argument that erasure would
                // drop, so Gson can build the nested data type.
                val env: GlsEnvelope<Unit>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<Unit>>() {
                }.type)
                val message = env?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            // Reached when the body is not an envelope or its message is null; any parse failure
            // here is ignored too.
            try {
                val error = gson.fromJson(text, GlsWordPressError::class.java)
                val message = error?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            // The fallback keeps the status code, e.g. "(Code 503)".
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }
        try {
            val env: GlsEnvelope<Unit>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<Unit>>() {
            }.type)
            // Success needs a non-null data field; an envelope without data, or an empty body that
            // Gson reads as null, becomes DecodingError.
            if (env?.data != null) return
            throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchTournaments(): List<GlsTournamentSummary> {
        val (text, statusCode) = get(endpoint("tournaments"))
        // Same error order as registerPushToken: envelope message, then WordPress message, then
        // the generic text with the code.
        if (statusCode >= 400) {
            try {
                val env: GlsEnvelope<List<GlsTournamentSummary>>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<List<GlsTournamentSummary>>>() {
                }.type)
                val message = env?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            try {
                val error = gson.fromJson(text, GlsWordPressError::class.java)
                val message = error?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }
        try {
            val env: GlsEnvelope<List<GlsTournamentSummary>>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<List<GlsTournamentSummary>>>() {
            }.type)
            // An empty body, missing data or unparsable JSON all end in DecodingError, so this
            // never returns null; an empty list is returned as is.
            return env?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchLeaderboard(tournamentId: Int): GlsLeaderboard {
        // tournamentId goes into the path unchanged, e.g. 42 gives "tournaments/42/leaderboard".
        val (text, statusCode) = get(endpoint("tournaments/$tournamentId/leaderboard"))
        if (statusCode >= 400) {
            try {
                val env: GlsEnvelope<GlsLeaderboard>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsLeaderboard>>() {
                }.type)
                val message = env?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            try {
                val error = gson.fromJson(text, GlsWordPressError::class.java)
                val message = error?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }
        try {
            val env: GlsEnvelope<GlsLeaderboard>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsLeaderboard>>() {
            }.type)
            return env?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchMatchDashboard(tournamentId: Int): GlsMatchDashboard {
        // Error handling and decoding follow the same rules as fetchLeaderboard, with
        // GlsMatchDashboard as the data type.
        val (text, statusCode) = get(endpoint("tournaments/$tournamentId/match-dashboard"))
        if (statusCode >= 400) {
            try {
                val env: GlsEnvelope<GlsMatchDashboard>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsMatchDashboard>>() {
                }.type)
                val message = env?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            try {
                val error = gson.fromJson(text, GlsWordPressError::class.java)
                val message = error?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }
        try {
            val env: GlsEnvelope<GlsMatchDashboard>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsMatchDashboard>>() {
            }.type)
            return env?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun fetchScrambleDashboard(tournamentId: Int): GlsScrambleDashboard {
        // Error handling and decoding follow the same rules as fetchLeaderboard, with
        // GlsScrambleDashboard as the data type.
        val (text, statusCode) = get(endpoint("tournaments/$tournamentId/scramble-dashboard"))
        if (statusCode >= 400) {
            try {
                val env: GlsEnvelope<GlsScrambleDashboard>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsScrambleDashboard>>() {
                }.type)
                val message = env?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            try {
                val error = gson.fromJson(text, GlsWordPressError::class.java)
                val message = error?.message
                if (message != null) throw GlsApiException.Server(message)
            } catch (e: GlsApiException) {
                throw e
            } catch (e: Throwable) {
            }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $statusCode).")
        }
        try {
            val env: GlsEnvelope<GlsScrambleDashboard>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsScrambleDashboard>>() {
            }.type)
            return env?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

}
