/*
 * Sends a blocking DELETE through client.http, adding a bearer header only when a token is given,
 * and returns the body text and status code; a missing body becomes an empty string.
 */
package de.ixsatro.androidapp.data.network

import okhttp3.Request

internal suspend fun deleteRequest(
    url: String,
    bearerToken: String?,
    client: GlsApiClient
): Pair<String, Int> {
    val builder = Request.Builder().url(url).delete()
    bearerToken?.let { builder.addHeader("Authorization", "Bearer $it") }
    val response = client.http.newCall(builder.build()).execute()
    return response.use {
        val body = it.body?.string().orEmpty()
        body to it.code
    }
}
