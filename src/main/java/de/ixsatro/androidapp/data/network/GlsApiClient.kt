/*
 * Wraps the server's GLS REST routes under '/wp-json/gls/v1/'. Each public suspend function builds
 * a route path and sends it through get, post or delete, which run the blocking OkHttp call on
 * Dispatchers.IO, then turns the status code and body text into a typed result. In the common
 * path, one shared Gson reads the body as an envelope with data and message fields. A status of
 * 400 or more becomes GlsApiException.Server carrying the envelope message, else the WordPress
 * error message, else a generic text with the code; a success reply without data becomes
 * GlsApiException.DecodingError. The sync save calls differ: decodeSyncResult and
 * decodeMatchSyncResult return 409 and 423 replies as Conflict and Locked values. The client holds
 * only values fixed at construction, so calls share no mutable state and need no set order; any
 * bearer token is passed per call.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsCaptainMatch
import de.ixsatro.androidapp.data.model.GlsCaptainPlayer
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsEvent
import de.ixsatro.androidapp.data.model.GlsEventDashboard
import de.ixsatro.androidapp.data.model.GlsLeaderboard
import de.ixsatro.androidapp.data.model.GlsLoginResponse
import de.ixsatro.androidapp.data.model.GlsMatchDashboard
import de.ixsatro.androidapp.data.model.GlsMatchHoleDetail
import de.ixsatro.androidapp.data.model.GlsMatchSyncConflictData
import de.ixsatro.androidapp.data.model.GlsMatchSyncConflictEnvelope
import de.ixsatro.androidapp.data.model.GlsMatchSyncResult
import de.ixsatro.androidapp.data.model.GlsMessageResponse
import de.ixsatro.androidapp.data.model.GlsPdfResponse
import de.ixsatro.androidapp.data.model.GlsPlayerHoleDetail
import de.ixsatro.androidapp.data.model.GlsRefereeDashboard
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsScorecardDeserializer
import de.ixsatro.androidapp.data.model.GlsScoringStatus
import de.ixsatro.androidapp.data.model.GlsScrambleDashboard
import de.ixsatro.androidapp.data.model.GlsScrambleHoleDetail
import de.ixsatro.androidapp.data.model.GlsSignatureStatus
import de.ixsatro.androidapp.data.model.GlsSyncConflictData
import de.ixsatro.androidapp.data.model.GlsSyncConflictEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncLockedEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncResult
import de.ixsatro.androidapp.data.model.GlsSyncStatusIndividual
import de.ixsatro.androidapp.data.model.GlsSyncStatusTeam
import de.ixsatro.androidapp.data.model.GlsSyncSuccessEnvelope
import de.ixsatro.androidapp.data.model.GlsTeamScoreboard
import de.ixsatro.androidapp.data.model.GlsTournamentSummary
import de.ixsatro.androidapp.data.model.GlsWordPressError
import de.ixsatro.androidapp.data.model.GlsWpLoginResponse
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Client fuer die Mobile-REST-Endpunkte des WordPress-Plugins ("gls/v1").
 *
 * Direkte OkHttp-Aufrufe auf [Dispatchers.IO].
 */
class GlsApiClient(baseUrlString: String) {

    /**
     * Trailing slashes are stripped so that endpoint() can always add its own single '/' before
     * 'wp-json'. A base passed with or without a final slash therefore yields the same request
     * URLs, and several trailing slashes are all removed.
     */
    private val baseUrl: String = baseUrlString.trimEnd('/')
    /**
     * One Gson instance serves every request body and every response in this client. The
     * registered adapter makes each GlsScorecard go through GlsScorecardDeserializer instead of
     * Gson's default field mapping, including the one nested as data inside the envelope read by
     * fetchScorecard.
     */
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapter(GlsScorecard::class.java, GlsScorecardDeserializer())
        .create()
    /**
     * Media type given to every POST body built in post(); GET and DELETE requests send no body
     * and do not use it.
     */
    internal val jsonMedia = "application/json".toMediaType()

    /**
     * A single client is reused for every call, so OkHttp can pool connections across requests.
     * Connect and read each time out after 20 seconds, and PlatformHeadersInterceptor runs on
     * every outgoing request. Timeouts and other network failures surface as exceptions from
     * execute() in get, post and delete.
     */
    internal val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(PlatformHeadersInterceptor())
        .build()

    /**
     * Runs after the property initializers above, so baseUrl, gson and http already exist when a
     * malformed base stops construction with IllegalArgumentException and the text "invalid base
     * url". The check uses the untrimmed constructor argument, so it accepts whatever OkHttp's
     * HttpUrl parser accepts.
     */
    init {
        require(baseUrlString.toHttpUrlOrNull() != null) { "invalid base url" }
    }

    // ---------------------------------------------------------------
    // Hilfsmethoden fuer URL und Server-Fehler-Aufbereitung
    // ---------------------------------------------------------------

    private fun endpoint(path: String): String = "$baseUrl/wp-json/gls/v1/$path"

    /**
     * Starts a request builder that carries an 'Authorization: Bearer <token>' header. get, post
     * and delete call it only when a token is passed; with a null token they build the request
     * without any Authorization header.
     */
    private fun authRequest(url: String, bearerToken: String): Request.Builder =
        Request.Builder().url(url).addHeader("Authorization", "Bearer $bearerToken")

    /**
     * Wertet Server-Fehlerbodies in der Form `{"data": ..., "message": ...}`
     * aus (auch: WordPress-Fehler mit `message`).
     * Wirft immer bei Status >= 400; decodiert sonst das Envelope
     * `{"data": ...}` und liefert dessen Inhalt.
     */
    private inline fun <reified T> decode(json: String, status: Int): T {
        // The error path tries two body shapes in turn. The first parses the GLS envelope typed
        // for T and throws Server with its message if there is one. runCatching also catches that
        // thrown Server, so onFailure rethrows only GlsApiException and drops Gson parse errors; a
        // malformed or non-JSON body therefore falls through to the next attempt. Example: status
        // 403 with an envelope whose message is "X" ends here as Server("X").
        if (status >= 400) {
            runCatching {
                val envelopeType = object : TypeToken<GlsEnvelope<T>>() {}.type
                val envelope = gson.fromJson<GlsEnvelope<T>>(json, envelopeType)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }

            // The second attempt reads the body as a WordPress error object and uses only its
            // message. If neither shape yields a message, the generic text with the status is
            // thrown. For example, an empty body, for which Gson returns null, with code 500 gives
            // the rejection sentence ending in "(Code 500).".
            runCatching {
                val wp = gson.fromJson(json, GlsWordPressError::class.java)
                wp?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }

            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        // Every status below 400 reaches this point. A null envelope (empty body) or an envelope
        // with null data is a DecodingError, and any Gson exception becomes one in the last catch.
        // The GlsApiException catch comes first so that the DecodingError thrown inside the try
        // passes through unchanged.
        return try {
            val envelopeType = object : TypeToken<GlsEnvelope<T>>() {}.type
            val envelope = gson.fromJson<GlsEnvelope<T>>(json, envelopeType)
            envelope?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Moves the blocking execute() onto Dispatchers.IO, so callers may suspend from any thread.
     * use{} closes the response after the body has been read completely as a string; a missing
     * body becomes "", which the parsing code treats like empty input. IOExceptions and timeouts
     * from execute() are not caught here. They reach the caller of the public function as OkHttp
     * threw them, not as GlsApiException.
     */
    private suspend fun get(url: String, bearerToken: String? = null): Pair<String, Int> =
        withContext(Dispatchers.IO) {
            val builder = if (bearerToken != null) authRequest(url, bearerToken) else Request.Builder().url(url)
            http.newCall(builder.get().build()).execute().use { response ->
                (response.body?.string() ?: "") to response.code
            }
        }

    /**
     * Serializes the map with the shared Gson into a JSON body, writing values by their runtime
     * types: Ints as numbers, Strings as strings, Booleans as true/false. Callers that want 1/0
     * flags convert before calling. Gson's default settings leave null-valued keys out of the
     * JSON. Threading, closing and error propagation follow the same rules as get().
     */
    private suspend fun post(
        url: String,
        bodyJson: Map<String, Any?>,
        bearerToken: String? = null
    ): Pair<String, Int> = withContext(Dispatchers.IO) {
        val body = gson.toJson(bodyJson).toRequestBody(jsonMedia)
        val builder = if (bearerToken != null) authRequest(url, bearerToken) else Request.Builder().url(url)
        http.newCall(builder.post(body).build()).execute().use { response ->
            (response.body?.string() ?: "") to response.code
        }
    }

    /**
     * Sends DELETE without a body, so every parameter must already sit in the URL's query string;
     * the clear* functions build it that way. Threading, closing and error propagation follow the
     * same rules as get().
     */
    private suspend fun delete(
        url: String,
        bearerToken: String? = null
    ): Pair<String, Int> = withContext(Dispatchers.IO) {
        val builder = if (bearerToken != null) authRequest(url, bearerToken) else Request.Builder().url(url)
        http.newCall(builder.delete().build()).execute().use { response ->
            (response.body?.string() ?: "") to response.code
        }
    }

    // ---------------------------------------------------------------
    // Basis-Endpunkt-Aufrufe
    // ---------------------------------------------------------------

    /** Anmelden mit Zugangscode oder Abschlagzeit + Login-Code. */
    suspend fun login(
        accessToken: String? = null,
        teeTime: String? = null,
        code: String? = null
    ): GlsLoginResponse {
        // Sends all three keys, but Gson omits those whose value is null. Passing only accessToken
        // therefore produces a body with just access_token. No bearer token is sent. decode()
        // returns the envelope data as GlsLoginResponse or throws as described there.
        val (json, status) = post(
            url = endpoint("auth/login"),
            bodyJson = mapOf(
                "access_token" to accessToken,
                "tee_time" to teeTime,
                "code" to code
            )
        )
        return decode(json, status)
    }

    /** Meldet den Spieler mit seinem WordPress-Benutzerkonto an. */
    suspend fun loginWp(username: String?, password: String?): GlsWpLoginResponse {
        // Posts username and password without a bearer token; a null argument drops its key from
        // the JSON, as in login(). Errors and a missing data field are handled by decode().
        val (json, status) = post(
            url = endpoint("auth/login-wp"),
            bodyJson = mapOf("username" to username, "password" to password)
        )
        return decode(json, status)
    }

    /** Beendet die Session; ein uebergebenes Geraete-Token wird mitgesendet. */
    suspend fun logout(bearerToken: String?, deviceToken: String? = null) {
        // With no device token the map stays empty and the request body is '{}'.
        val body = buildMap {
            deviceToken?.let { put("device_token", it) }
        }
        // bearerToken is nullable here; a null token sends the logout request without an
        // Authorization header.
        val (json, status) = post(
            url = endpoint("auth/logout"),
            bodyJson = body,
            bearerToken = bearerToken
        )
        // decode<Any> is called only for its checks and its result is discarded. An error status
        // throws Server, and a success body whose envelope lacks data throws DecodingError, so the
        // caller sees that reply as a failed logout.
        decode<Any>(json, status)
    }

    /** Liest die Schiedsrichter-Uebersicht eines Turniers. */
    suspend fun fetchRefereeDashboard(bearerToken: String, tournamentId: Int): GlsRefereeDashboard {
        // The decode() sequence, written out for GlsRefereeDashboard with a required token. On
        // error it tries the envelope message, then the WordPress message, then the generic text;
        // on success it returns envelope data or throws DecodingError.
        val url = endpoint("tournaments/$tournamentId/referee-dashboard")
        val (body, code) = get(url, bearerToken)
        if (code >= 400) {
            // Prefer the server's own error message, then the WordPress error, then a generic one
            runCatching {
                // exceptionOrNull() followed by a type check acts like onFailure in decode(): the
                // Server thrown inside runCatching is rethrown, and Gson failures are discarded so
                // the WordPress lookup still runs.
                gson.fromJson<GlsEnvelope<GlsRefereeDashboard>>(body, object : TypeToken<GlsEnvelope<GlsRefereeDashboard>>() {}.type)?.message?.let { throw GlsApiException.Server(it) }
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            runCatching {
                val error = gson.fromJson(body, GlsWordPressError::class.java)
                if (error?.message != null) throw GlsApiException.Server(error.message)
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            // The explicit elvis covers an empty body, for which Gson returns null instead of
            // throwing; a present envelope without data fails on the next line.
            val envelope: GlsEnvelope<GlsRefereeDashboard> = gson.fromJson<GlsEnvelope<GlsRefereeDashboard>>(body, object : TypeToken<GlsEnvelope<GlsRefereeDashboard>>() {}.type)
                ?: throw GlsApiException.DecodingError()
            envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /** Setzt die Verwarnung einer Gruppe. */
    suspend fun sendRefereeWarning(bearerToken: String, groupId: Int, warned: Boolean) {
        // warned is sent as the number 1 or 0, not as a JSON boolean. For example, warned=true for
        // group 12 posts {"group_id":12,"warned":1}.
        val url = endpoint("referee/warning")
        val (body, code) = post(url, mapOf("group_id" to groupId, "warned" to if (warned) 1 else 0), bearerToken)
        if (code >= 400) {
            // The envelope is typed as a map only to give Gson a target; on error statuses only
            // its message field is read.
            runCatching {
                gson.fromJson<GlsEnvelope<Map<String, Any?>>>(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)?.message?.let { throw GlsApiException.Server(it) }
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            runCatching {
                val error = gson.fromJson(body, GlsWordPressError::class.java)
                if (error?.message != null) throw GlsApiException.Server(error.message)
            }.exceptionOrNull()?.let { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        // No value is returned. The call counts as successful only when the envelope exists and
        // has non-null data; otherwise, including for a data field Gson cannot read as a map, it
        // throws DecodingError.
        try {
            val envelope: GlsEnvelope<Map<String, Any?>>? = gson.fromJson(body, object : TypeToken<GlsEnvelope<Map<String, Any?>>>() {}.type)
            if (envelope?.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /** Sendet eine Turnier-Alarmmeldung. */
    suspend fun sendRefereeAlert(bearerToken: String, tournamentId: Int, alertStatus: String) {
        // alertStatus is sent unchanged as alert_status and is not checked on the client. Error
        // and success handling match sendRefereeWarning.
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
        // player_id is sent as a JSON string taken unchanged from playerIdOrAll, unlike the
        // numeric ids in the other calls of this client. Error and success handling match
        // sendRefereeWarning.
        val url = endpoint("referee/message")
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

    /**
     * Posts the device token and platform string for one tournament with the user's token. The
     * error branch uses explicit try/catch instead of runCatching. Catching GlsApiException first
     * lets the Server exception escape, while the empty Throwable catch drops any parse failure so
     * the next lookup runs.
     */
    suspend fun registerPushToken(bearerToken: String, tournamentId: Int, deviceToken: String, platform: String) {
        val (text, statusCode) = post(endpoint("push/register"), mapOf(
            "tournament_id" to tournamentId,
            "device_token" to deviceToken,
            "platform" to platform
        ), bearerToken)
        if (statusCode >= 400) {
            // Prefer the message from the API envelope, then the WordPress error, then a generic one.
            try {
                val env: GlsEnvelope<GlsMessageResponse>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsMessageResponse>>() {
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
        // Returns without a value as soon as data is present; the GlsMessageResponse content
        // itself is not used.
        try {
            val env: GlsEnvelope<GlsMessageResponse>? = gson.fromJson(text, object: TypeToken<GlsEnvelope<GlsMessageResponse>>() {
            }.type)
            if (env?.data != null) return
            throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Unauthenticated listing. An empty JSON array in data is a valid result and returns an empty
     * list; only a missing data field or an unreadable body is a DecodingError.
     */
    suspend fun fetchTournaments(): List<GlsTournamentSummary> {
        val (text, statusCode) = get(endpoint("tournaments"))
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
            return env?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Unauthenticated GET for one tournament's leaderboard, decoded with the same three-step error
     * lookup. The tournament id is inserted into the path as a plain integer.
     */
    suspend fun fetchLeaderboard(tournamentId: Int): GlsLeaderboard {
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

    /**
     * Same unauthenticated flow as fetchLeaderboard for the match-dashboard path; the
     * GlsMatchDashboard data is returned as Gson built it.
     */
    suspend fun fetchMatchDashboard(tournamentId: Int): GlsMatchDashboard {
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

    /**
     * Same unauthenticated flow as fetchLeaderboard for the scramble-dashboard path.
     */
    suspend fun fetchScrambleDashboard(tournamentId: Int): GlsScrambleDashboard {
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

    /**
     * Here only fromJson sits inside runCatching. getOrNull() turns a parse failure into null, and
     * the Server exception is thrown from ordinary code, so no rethrow filter is needed. The error
     * envelope is typed with Any because only message is read.
     */
    suspend fun fetchEvents(): List<GlsEvent> {
        val (body, code) = get(endpoint("events"))
        if (code >= 400) {
            // Prefer the server's own message (API envelope first, then WordPress error) over the generic one.
            runCatching { gson.fromJson<GlsEnvelope<Any>>(body, object : TypeToken<GlsEnvelope<Any>>() {}.type) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            runCatching { gson.fromJson(body, GlsWordPressError::class.java) }.getOrNull()?.message?.let { throw GlsApiException.Server(it) }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            gson.fromJson<GlsEnvelope<List<GlsEvent>>>(body, object : TypeToken<GlsEnvelope<List<GlsEvent>>>() {}.type)?.data
                ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Events are addressed by eventId instead of a tournament id; error and success handling are
     * the same as in fetchEvents.
     */
    suspend fun fetchEventDashboard(eventId: Int): GlsEventDashboard {
        val (body, code) = get(endpoint("events/$eventId/dashboard"))
        if (code >= 400) {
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

    /**
     * Same flow as fetchEventDashboard for the event's team-scoreboard path.
     */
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

    /**
     * The player is nested under the tournament; for example, tournament 4 and player 17 request
     * 'tournaments/4/players/17/hole-detail'.
     */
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

    /**
     * Match detail is keyed by group id; for example, tournament 4 and group 2 request
     * 'tournaments/4/matches/2/hole-detail'.
     */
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

    /*
     * Every call maps failures to GlsApiException: Server for error statuses, DecodingError when a
     * success body lacks envelope data.
     */
    // ------------------------------------------------------------------
    // Scramble hole detail endpoint
    // ------------------------------------------------------------------

    /**
     * Fetch the scramble hole detail view for one group in one tournament.
     * No bearer token is sent. Throws [GlsApiException] on server or
     * decoding errors.
     */
    suspend fun fetchScrambleHoleDetail(tournamentId: Int, groupId: Int): GlsScrambleHoleDetail {
        // The path uses 'scramble' in the place where fetchMatchHoleDetail uses 'matches'; the ids
        // are inserted as plain integers.
        val path = "tournaments/$tournamentId/scramble/$groupId/hole-detail"
        val (body, code) = get(endpoint(path), bearerToken = null)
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
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }
        return try {
            // Declaring data nullable has no effect at runtime, since generic types are erased;
            // the elvis below still turns a missing data field into DecodingError.
            val env = gson.fromJson<GlsEnvelope<GlsScrambleHoleDetail?>>(
                body,
                object : TypeToken<GlsEnvelope<GlsScrambleHoleDetail?>>() {}.type,
            )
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
        // Unlike the public dashboards this call sends a token. A 401 or 403 reply goes through
        // the same message lookup as any other error status.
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
        // The message id goes in the JSON body, not in the path; for example, messageId 9 posts
        // {"message_id":9}.
        val path = "tournaments/$tournamentId/personal-message/dismiss"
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
        // The query is appended by hand; groupId is an Int, so no encoding is needed. For example,
        // tournament 7 with group 3 requests 'tournaments/7/scorecard?group_id=3', and with a null
        // group the bare path.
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
            // Gson builds the data object through the GlsScorecardDeserializer registered on gson,
            // so that deserializer decides how the scorecard fields are filled.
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

    // Calls that save and clear scores and match results.
    // ───── Scores ─────

    suspend fun saveScore(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        holeNr: Int,
        strokes: Int,
        isPickedUp: Boolean = false,
    ): Int {
        // Exactly one of is_picked_up and strokes is sent. A picked-up hole carries only
        // is_picked_up=true, and the strokes argument is used only as the fallback return value.
        val body: MutableMap<String, Any> = mutableMapOf(
            "player_id" to playerId,
            "hole_nr" to holeNr,
        )
        if (isPickedUp) body["is_picked_up"] = true else body["strokes"] = strokes
        val (text, status) = post(
            endpoint("tournaments/$tournamentId/scores"),
            body,
            bearerToken,
        )
        if (status >= 400) {
            runCatching {
                val parsed = gson.fromJson<GlsEnvelope<GlsMessageResponse?>>(
                    text,
                    object : TypeToken<GlsEnvelope<GlsMessageResponse?>>() {}.type,
                )
                // return@runCatching ends the block normally when there is no message, so the
                // WordPress lookup still runs.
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
        // A Gson failure or a reply without data becomes DecodingError; the parsed envelope is
        // kept so its data can supply the returned stroke count.
        val parsed = try {
            gson.fromJson<GlsEnvelope<GlsMessageResponse?>>(
                text,
                object : TypeToken<GlsEnvelope<GlsMessageResponse?>>() {}.type,
            ).also {
                if (it?.data == null) throw GlsApiException.DecodingError()
            }
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
        // The server may report a different stroke count; fall back to the one sent.
        val serverStrokes = parsed?.data?.strokes
        // Example: for a picked-up hole called with strokes=6, a reply whose data has strokes 8
        // returns 8. A reply whose data has no strokes returns 6, although 6 was never sent.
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
        // result is sent as a free string and has no meaning on the client. Success needs only a
        // non-null data field; nothing is returned.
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
            gson.fromJson<GlsEnvelope<Any?>>(text, object : TypeToken<GlsEnvelope<Any?>>() {}.type).also {
                if (it?.data == null) throw GlsApiException.DecodingError()
            }
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun clearMatchResult(bearerToken: String, tournamentId: Int, groupId: Int, holeNr: Int) {
        // This local baseUrl shadows the class property of the same name and holds the full
        // match-results endpoint, not the site base.
        val baseUrl = endpoint("tournaments/$tournamentId/match-results")
        // Group and hole travel as query parameters of the DELETE; both are Ints, so for example
        // group 2 and hole 18 give '?group_id=2&hole_nr=18'.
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
        // Group-level counterpart of saveScore: group_id replaces player_id, and the same
        // picked-up rule chooses between is_picked_up and strokes.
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
        val parsed = try { gson.fromJson<GlsEnvelope<GlsMessageResponse?>>(text, object : TypeToken<GlsEnvelope<GlsMessageResponse?>>() {}.type).also { if (it?.data == null) throw GlsApiException.DecodingError() } }
        catch (e: GlsApiException) { throw e } catch (e: Exception) { throw GlsApiException.DecodingError() }
        // Same fallback as saveScore: the server's stroke count if the data has one, otherwise the
        // strokes argument.
        return parsed?.data?.strokes ?: strokes
    }

    // clearScrambleScore entfernt einen einzelnen Loch-Score der Scramble-Gruppe
    // per DELETE auf dem Server.
    suspend fun clearScrambleScore(bearerToken: String?, tournamentId: Int, groupId: Int, holeNr: Int) {
        // bearerToken is nullable here; a null token sends the DELETE without an Authorization
        // header.
        val url = endpoint("tournaments/$tournamentId/scramble-scores") + "?group_id=$groupId&hole_nr=$holeNr"
        val (body, code) = delete(url, bearerToken)
        if (code >= 400) {
            try {
                // Any exception from this parse is dropped by the empty Throwable catch below, so
                // the WordPress lookup still runs after it.
                val type = object : TypeToken<GlsEnvelope<Unit>>() {}.type
                gson.fromJson<GlsEnvelope<Unit>>(body, type)?.message?.let {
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
            // The contents of the data map are not examined; only a missing data field, an empty
            // body or a Gson failure yields DecodingError.
            val type = object : TypeToken<GlsEnvelope<Map<String, Any>>>() {}.type
            gson.fromJson<GlsEnvelope<Map<String, Any>>>(body, type)?.data
                ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // clearScore entfernt den Loch-Score eines einzelnen Spielers per DELETE
    // auf dem Server.
    suspend fun clearScore(bearerToken: String?, tournamentId: Int, playerId: Int, holeNr: Int) {
        // Per-player counterpart of clearScrambleScore: player_id replaces group_id in the query,
        // and the same nullable token and checks apply.
        val url = endpoint("tournaments/$tournamentId/scores") + "?player_id=$playerId&hole_nr=$holeNr"
        val (body, code) = delete(url, bearerToken)
        if (code >= 400) {
            try {
                val type = object : TypeToken<GlsEnvelope<Unit>>() {}.type
                gson.fromJson<GlsEnvelope<Unit>>(body, type)?.message?.let {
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
     * Reads a group's sync status and decodes it as GlsSyncStatusIndividual. fetchSyncStatusTeam
     * and fetchSyncStatusMatchplay request the same URL and differ only in the type the data is
     * read into and in how the token is typed.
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
                val errorType = object : TypeToken<GlsEnvelope<Unit>>() {}.type
                gson.fromJson<GlsEnvelope<Unit>>(body, errorType)?.message?.let {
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
        // Both null checks matter: Gson returns null for an empty body, and a present envelope may
        // lack data. Either case ends in DecodingError.
        try {
            val type = object : TypeToken<GlsEnvelope<GlsSyncStatusIndividual>>() {}.type
            val envelope = gson.fromJson<GlsEnvelope<GlsSyncStatusIndividual>>(body, type)
                ?: throw GlsApiException.DecodingError()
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
        // The token stays nullable as in the individual variant; fetchSyncStatusMatchplay makes
        // the same request with a required token.
        val (body, code) = get(
            endpoint("tournaments/$tournamentId/sync/status") + "?group_id=$groupId",
            bearerToken,
        )
        if (code >= 400) {
            try {
                val errorType = object : TypeToken<GlsEnvelope<Unit>>() {}.type
                gson.fromJson<GlsEnvelope<Unit>>(body, errorType)?.message?.let {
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
     * Unlike saveScore, strokes is always sent. is_picked_up=true is added on top when the flag is
     * set, and a false flag is left out entirely.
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
        // expected_updated_at is added only when non-null, so the server receives no such key
        // instead of a null value.
        if (expectedUpdatedAt != null) {
            body["expected_updated_at"] = expectedUpdatedAt
        }
        if (isPickedUp) {
            body["is_picked_up"] = true
        }
        val (responseBody, code) = post(
            endpoint("tournaments/$tournamentId/sync/score"),
            body,
            bearerToken,
        )
        // All outcome handling, including the conflict and lock statuses, goes to decodeSyncResult
        // instead of the usual throw-on-error sequence.
        return decodeSyncResult(responseBody, code)
    }

    /**
     * Scramble counterpart of syncSaveScore with the same body rules. It uses group_id instead of
     * player_id, requires a token, and has no default for the picked-up flag.
     */
    suspend fun syncSaveScrambleScore(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int,
        holeNr: Int,
        strokes: Int,
        expectedUpdatedAt: String?,
        isPickedUp: Boolean
    ): GlsSyncResult {
        val body = mutableMapOf<String, Any>(
            "group_id" to groupId,
            "hole_nr" to holeNr,
            "strokes" to strokes
        )
        expectedUpdatedAt?.let { body["expected_updated_at"] = it }
        if (isPickedUp) body["is_picked_up"] = true

        // The Pair is read through first and second instead of destructuring; first is the body
        // text and second the status code.
        val response = post(endpoint("tournaments/$tournamentId/sync/scramble-score"), body, bearerToken)
        return decodeSyncResult(response.first, response.second)
    }

    /**
     * Maps one sync reply to a result value instead of always throwing. 409 and 423 are checked
     * before the general >= 400 branch; placed after it, conflicts and locks would become Server
     * exceptions.
     */
    private fun decodeSyncResult(body: String, status: Int): GlsSyncResult {
        if (status == 409) {
            // A 409 always yields Conflict, even for an unreadable body. In that case, or when
            // data is missing, the conflict data is a GlsSyncConflictData built from three nulls,
            // so callers must handle null fields.
            val envelope = runCatching { gson.fromJson(body, GlsSyncConflictEnvelope::class.java) }.getOrNull()
            return GlsSyncResult.Conflict(envelope?.data ?: GlsSyncConflictData(null, null, null))
        }
        if (status == 423) {
            // A 423 yields Locked with the server's message, or with the fixed German text saying
            // the tournament has since been locked.
            val envelope = runCatching { gson.fromJson(body, GlsSyncLockedEnvelope::class.java) }.getOrNull()
            return GlsSyncResult.Locked(envelope?.message ?: "Dieses Turnier wurde inzwischen gesperrt.")
        }

        // Other error statuses check only the GLS envelope message before the generic text; the
        // WordPress error shape is not tried here.
        if (status >= 400) {
            runCatching {
                val envelopeType = object : TypeToken<GlsEnvelope<Any>>() {}
                val envelope = gson.fromJson<GlsEnvelope<Any>>(body, envelopeType.type)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        // An unreadable success body is not treated as an error. Success is still returned, with a
        // null updatedAt in that case or when the data carries none.
        val success = runCatching { gson.fromJson(body, GlsSyncSuccessEnvelope::class.java) }.getOrNull()
        return GlsSyncResult.Success(success?.data?.updatedAt)
    }

    /**
     * Same URL and result type as fetchSyncStatusTeam; here the token is required and the error
     * envelope is typed with Any.
     */
    suspend fun fetchSyncStatusMatchplay(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int
    ): GlsSyncStatusTeam {
        val url = "${endpoint("tournaments/$tournamentId/sync/status")}?group_id=$groupId"
        val (body, status) = get(url, bearerToken)
        if (status >= 400) {
            runCatching {
                val envelopeType = object : TypeToken<GlsEnvelope<Any>>() {}
                val envelope = gson.fromJson<GlsEnvelope<Any>>(body, envelopeType.type)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            runCatching {
                val wordPressError = gson.fromJson(body, GlsWordPressError::class.java)
                wordPressError?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        try {
            val envelopeType = object : TypeToken<GlsEnvelope<GlsSyncStatusTeam>>() {}
            val envelope = gson.fromJson<GlsEnvelope<GlsSyncStatusTeam>>(body, envelopeType.type)
            return envelope?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Same optional expected_updated_at rule as the score syncs; the reply is interpreted by
     * decodeMatchSyncResult.
     */
    suspend fun syncSaveMatchResult(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int,
        holeNr: Int,
        result: String,
        expectedUpdatedAt: String?
    ): GlsMatchSyncResult {
        val body = mutableMapOf<String, Any>(
            "group_id" to groupId,
            "hole_nr" to holeNr,
            "result" to result
        )
        expectedUpdatedAt?.let { body["expected_updated_at"] = it }

        val response = post(endpoint("tournaments/$tournamentId/sync/match-result"), body, bearerToken)
        return decodeMatchSyncResult(response.first, response.second)
    }

    /**
     * Mirrors decodeSyncResult for match results, using GlsMatchSyncConflictEnvelope and
     * GlsMatchSyncConflictData. The status order is the same: 409, then 423, then other errors,
     * then success.
     */
    private fun decodeMatchSyncResult(body: String, status: Int): GlsMatchSyncResult {
        if (status == 409) {
            val envelope = runCatching { gson.fromJson(body, GlsMatchSyncConflictEnvelope::class.java) }.getOrNull()
            return GlsMatchSyncResult.Conflict(envelope?.data ?: GlsMatchSyncConflictData(null, null, null))
        }
        if (status == 423) {
            val envelope = runCatching { gson.fromJson(body, GlsSyncLockedEnvelope::class.java) }.getOrNull()
            return GlsMatchSyncResult.Locked(envelope?.message ?: "Dieses Turnier wurde inzwischen gesperrt.")
        }

        if (status >= 400) {
            runCatching {
                val envelopeType = object : TypeToken<GlsEnvelope<Any>>() {}
                val envelope = gson.fromJson<GlsEnvelope<Any>>(body, envelopeType.type)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        // As in decodeSyncResult, an unreadable success body still gives Success with a null
        // updatedAt.
        val success = runCatching { gson.fromJson(body, GlsSyncSuccessEnvelope::class.java) }.getOrNull()
        return GlsMatchSyncResult.Success(success?.data?.updatedAt)
    }

    /*
     * Captain-area calls: fetch match and player lists, send name and lock updates
     * to the server, and turn error responses into API exceptions.
     */
    // ─── Captain-Endpoints ────────────────────────────────────────────────────

    suspend fun fetchCaptainMatches(bearerToken: String, teamId: Int): List<GlsCaptainMatch> {
        // Errors go through decodeServer with a throwing lambda. If it finds no message it returns
        // normally, and the generic text is thrown on the next line.
        val url = endpoint("captain/teams/$teamId/matches")
        val (body, code) = get(url, bearerToken)

        if (code >= 400) {
            decodeServer(body) { throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        return try {
            val type = object : TypeToken<GlsEnvelope<List<GlsCaptainMatch>>>() {}.type
            // Declared non-null, but Gson returns null for an empty body. The failure that follows
            // is caught by the generic branch below and becomes DecodingError.
            val envelope: GlsEnvelope<List<GlsCaptainMatch>> = gson.fromJson(body, type)
            envelope.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    /**
     * Same flow as fetchCaptainMatches, for the team's player list.
     */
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
        // Both name parts are sent exactly as given; the client neither trims nor checks them.
        val url = endpoint("captain/teams/$teamId/players/$playerId/name")
        val body = mapOf("first_name" to firstName, "last_name" to lastName)
        val (resp, code) = post(url, body, bearerToken)

        if (code >= 400) {
            decodeServer(resp) { throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        try {
            val type = object : TypeToken<GlsEnvelope<GlsMessageResponse>>() {}.type
            val envelope: GlsEnvelope<GlsMessageResponse> = gson.fromJson(resp, type)
            // Only a missing data field fails here.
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
        // locked is sent as the number 1 or 0, not as a JSON boolean.
        val body = mapOf("locked" to if (locked) 1 else 0)
        val (resp, code) = post(url, body, bearerToken)

        if (code >= 400) {
            decodeServer(resp) { throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $code).")
        }

        try {
            val type = object : TypeToken<GlsEnvelope<GlsMessageResponse>>() {}.type
            val envelope: GlsEnvelope<GlsMessageResponse> = gson.fromJson(resp, type)
            if (envelope.data == null) throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    // ─── Hilfsfunktionen ──────────────────────────────────────────────────────

    private inline fun decodeServer(body: String, throwIt: (GlsApiException.Server) -> Unit) {
        // Looks for an error message in two shapes and passes the first one found to throwIt.
        // Callers pass { throw it }, so the Server exception leaves through the catch that
        // rethrows GlsApiException.Server, and the broader Throwable catch only swallows parse
        // failures. The return after throwIt matters only for a lambda that does not throw; it
        // then skips the WordPress lookup. With no message in either shape the function returns
        // normally.
        try {
            val type = object : TypeToken<GlsEnvelope<Any?>>() {}.type
            val envelope: GlsEnvelope<Any?>? = gson.fromJson(body, type)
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

    /*
     * Each call returns only after a successful response with envelope data, and otherwise throws
     * GlsApiException.
     */
    // -------------------------------------------------------------------------
    // Scorecard states
    // -------------------------------------------------------------------------

    suspend fun setScorecardMarker(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        markerPlayerId: Int
    ) {
        // Posts player_id and marker_player_id as numbers to the scorecard/marker path. Errors use
        // the envelope-then-WordPress lookup, written with try/catch.
        val url = endpoint("tournaments/${tournamentId}/scorecard/marker")
        val bodyMap: Map<String, Any> = mapOf(
            "player_id" to playerId,
            "marker_player_id" to markerPlayerId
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

        // Success requires a non-null envelope with non-null data; nothing is returned.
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

    suspend fun confirmScorecardScores(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int
    ) {
        // Only the player id is sent; error and success checks are the same as in
        // setScorecardMarker.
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

    suspend fun saveScorecardSignature(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        type: String,
        signaturePngDataUrl: String
    ): GlsSignatureStatus {
        // signaturePngDataUrl is sent unchanged as 'signature' and type as 'type', and neither is
        // checked here. The decoded GlsSignatureStatus is returned.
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

    suspend fun clearScorecardSignature(
        bearerToken: String,
        tournamentId: Int,
        playerId: Int,
        type: String
    ): GlsSignatureStatus {
        // This local baseUrl shadows the class property and holds the full signature endpoint.
        val baseUrl = endpoint("tournaments/${tournamentId}/scorecard/signature")
        // The type is a query value and must not be able to add further parameters
        val encodedType = URLEncoder.encode(type, "UTF-8")
        // Example: a type of 'a b&c' encodes to 'a+b%26c' and stays a single parameter; the player
        // id is an Int and needs no encoding.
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

        // Same success rule as saveScorecardSignature: the signature status from the reply is
        // returned, or DecodingError is thrown.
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

    /*
     * Turns HTTP responses into either decoded data or a GlsApiException, using one error-extraction
     * sequence for every call.
     */
    // ---------------------------------------------------------------------------
    // Scorecard
    // ---------------------------------------------------------------------------

    suspend fun submitScorecard(
        bearerToken: String?,
        tournamentId: Int,
        playerId: Int,
        ccEmail: String?,

    ) {
        // player_id is always sent. cc_email is sent only for a non-empty address, so null and ""
        // both produce a body without that key.
        val body = mutableMapOf<String, Any?>("player_id" to playerId)
        if (!ccEmail.isNullOrEmpty()) body["cc_email"] = ccEmail
        val url = endpoint("tournaments/$tournamentId/scorecard/submit")
        // bearerToken may be null here, which sends the request without an Authorization header.
        val (responseBody, code) = post(url, body, bearerToken)

        if (code >= 400) {
            // Use the server message if available and throw it
            runCatching {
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
            // Success needs only a non-null data field; the map content is ignored.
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
        // Example: player 17 in tournament 4 requests 'tournaments/4/scorecard/pdf?player_id=17'.
        // The PDF comes Base64-encoded inside the envelope's data.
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
        // The decoding runs outside the try above, so malformed Base64 surfaces as the
        // IllegalArgumentException thrown by android.util.Base64, not as DecodingError.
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
        // Group-level PDF: the group id sits in the path and no player id is sent; the decoding
        // steps are the same as in fetchScorecardPdf.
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
        // Returns the raw PDF bytes; as in fetchScorecardPdf, a Base64 error is not mapped to
        // DecodingError.
        return android.util.Base64.decode(pdfData.pdfBase64, android.util.Base64.DEFAULT)
    }

    /** Scramble Gruppen-Scorekarte als PDF. */
    suspend fun fetchScrambleScorecardPdf(
        bearerToken: String?,
        tournamentId: Int,
        groupId: Int,
    ): ByteArray {
        // Same as fetchMatchplayScorecardPdf with 'scramble' in the path in place of 'matches'.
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
        // As with the other PDF calls, the Base64 decode sits outside the try, and any exception
        // it throws reaches the caller unchanged.
        return android.util.Base64.decode(pdfData.pdfBase64, android.util.Base64.DEFAULT)
    }
}
