/*
 * OkHttp interceptor that adds fixed platform, app-version and build headers to each request
 * before passing it on; addHeader appends rather than replacing existing values.
 */
package de.ixsatro.androidapp.data.network

import okhttp3.Interceptor
import okhttp3.Response

class PlatformHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request().newBuilder()
            .addHeader("X-GLS-Platform", "android")
            .addHeader("X-GLS-App-Version", "2.4.0")
            .addHeader("X-GLS-App-Build", "49")
            .build()
        return chain.proceed(req)
    }
}
