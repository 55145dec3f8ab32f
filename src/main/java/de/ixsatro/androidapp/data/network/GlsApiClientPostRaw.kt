/*
 * Serializes the map to JSON with the client's gson, POSTs it as jsonMedia on the IO dispatcher,
 * and returns the body together with the status code.
 */
package de.ixsatro.androidapp.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Raw POST of a JSON body returning (body, httpCode). */
internal suspend fun GlsApiClient.post(
    url: String,
    bodyJson: Map<String, Any>,
    bearerToken: String?
): Pair<String, Int> = withContext(Dispatchers.IO) {
    val request = Request.Builder().url(url)
        .post(gson.toJson(bodyJson).toRequestBody(jsonMedia))
        .also { b ->
            if (bearerToken != null) b.addHeader("Authorization", "Bearer $bearerToken")
        }.build()
    // The body is read inside use so the response closes; a missing body becomes an empty string,
    // and failing codes are returned rather than thrown.
    http.newCall(request).execute().use { response ->
        (response.body?.string() ?: "") to response.code
    }
}
