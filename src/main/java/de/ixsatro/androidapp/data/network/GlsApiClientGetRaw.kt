/*
 * Runs a blocking OkHttp GET on the IO dispatcher, adding a bearer Authorization header only when
 * a token is given.
 */
package de.ixsatro.androidapp.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Raw GET returning (body, httpCode). */
internal suspend fun GlsApiClient.get(url: String, bearerToken: String?): Pair<String, Int> =
    withContext(Dispatchers.IO) {
        val req = Request.Builder().url(url).also { b ->
            if (bearerToken != null) b.addHeader("Authorization", "Bearer $bearerToken")
        }.build()
        // use closes the response after reading, and the status code is returned as is, so callers
        // must check it themselves.
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            body to resp.code
        }
    }
