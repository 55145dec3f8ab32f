package de.ixsatro.androidapp.data.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsLoginResponse
import de.ixsatro.androidapp.data.model.GlsScorecard
import de.ixsatro.androidapp.data.model.GlsScorecardDeserializer
import de.ixsatro.androidapp.data.model.GlsWordPressError
import de.ixsatro.androidapp.data.model.GlsWpLoginResponse
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Client fuer die Mobile-REST-Endpunkte des WordPress-Plugins ("gls/v1").
 *
 * Direkte OkHttp-Aufrufe auf [Dispatchers.IO].
 */
class GlsApiClient(baseUrlString: String) {

    private val baseUrl: String = baseUrlString.trimEnd('/')
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(GlsScorecard::class.java, GlsScorecardDeserializer())
        .create()
    private val jsonMedia = "application/json".toMediaType()

    private val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response =
                chain.proceed(chain.request())
        })
        .build()

    init {
        // The untrimmed string is checked, so an unparseable URL makes the constructor throw
        // IllegalArgumentException.
        require(baseUrlString.toHttpUrlOrNull() != null) { "invalid base url" }
    }

    // ---------------------------------------------------------------
    // Hilfsmethoden fuer URL und Server-Fehler-Aufbereitung
    // ---------------------------------------------------------------

    private fun endpoint(path: String): String = "$baseUrl/wp-json/gls/v1/$path"

    private fun authRequest(url: String, bearerToken: String): Request.Builder =
        Request.Builder().url(url).addHeader("Authorization", "Bearer $bearerToken")

    /**
     * Wertet Server-Fehlerbodies in der Form `{"data": ..., "message": ...}`
     * aus (auch: WordPress-Fehler mit `message`).
     * Wirft immer bei Status >= 400; decodiert sonst das Envelope
     * `{"data": ...}` und liefert dessen Inhalt.
     */
    private inline fun <reified T> decode(json: String, status: Int): T {
        if (status >= 400) {
            // Parse failures here are swallowed and only GlsApiException escapes, so a non-JSON
            // error body falls through to the next attempt.
            runCatching {
                // T must be reified so the TypeToken keeps the generic envelope type at runtime.
                val envelopeType = object : TypeToken<GlsEnvelope<T>>() {}.type
                val envelope = gson.fromJson<GlsEnvelope<T>>(json, envelopeType)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }

            // A second attempt handles bodies that carry only a WordPress-style message.
            runCatching {
                val wp = gson.fromJson(json, GlsWordPressError::class.java)
                wp?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }

            // Reached when neither shape yields a message; any status of 400 or above always ends
            // in an exception.
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        return try {
            val envelopeType = object : TypeToken<GlsEnvelope<T>>() {}.type
            val envelope = gson.fromJson<GlsEnvelope<T>>(json, envelopeType)
            // An absent or null data field counts as a decoding error, even with a 2xx status.
            envelope?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (_: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    private suspend fun get(url: String, bearerToken: String? = null): Pair<String, Int> =
        withContext(Dispatchers.IO) {
            val builder = if (bearerToken != null) authRequest(url, bearerToken) else Request.Builder().url(url)
            // The body is read inside use so the response is closed; a missing body becomes "" and
            // the status is passed on for decode.
            http.newCall(builder.get().build()).execute().use { response ->
                (response.body?.string() ?: "") to response.code
            }
        }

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
        // Gson drops null map entries because serializeNulls is not enabled, so unused login
        // variants are not sent.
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
        val (json, status) = post(
            url = endpoint("auth/login-wp"),
            bodyJson = mapOf("username" to username, "password" to password)
        )
        return decode(json, status)
    }

    /** Beendet die Session; ein uebergebenes Geraete-Token wird mitgesendet. */
    suspend fun logout(bearerToken: String?, deviceToken: String? = null) {
        val body = buildMap {
            // Without a device token the body is an empty JSON object.
            deviceToken?.let { put("device_token", it) }
        }
        val (json, status) = post(
            url = endpoint("auth/logout"),
            bodyJson = body,
            bearerToken = bearerToken
        )
        // The result is discarded; the call only raises server errors or a missing data field.
        decode<Any>(json, status)
    }
}
