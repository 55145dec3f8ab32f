package de.ixsatro.androidapp.scanning

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Parses scanned QR code values.
 *
 * A tournament QR code is an http(s) URL whose `t` query parameter holds the
 * access token; the base URL is the same URL without query and fragment.
 */
object QrCodeParser {

    /**
     * Returns null unless the input is an http(s) URL with a non-empty `t` parameter.
     */
    fun parse(raw: String): ScannedTournament? {
        val trimmed = raw.trim()

        // A URL with the access token in the `t` query parameter.
        val url = trimmed.toHttpUrlOrNull() ?: return null
        if (url.scheme != "http" && url.scheme != "https") return null
        val accessToken = url.queryParameter("t")
            ?: return null
        // A bare `t=` yields an empty string rather than null, so it is rejected here too.
        if (accessToken.isEmpty()) return null
        // Dropping query and fragment leaves scheme, host, port and path, so the token never ends
        // up in the base URL.
        val baseUrl = url.newBuilder()
            .query(null)
            .fragment(null)
            .build()
            .toString()
        return ScannedTournament(baseUrl = baseUrl, accessToken = accessToken)
    }

    /** Parses spectator deep links. */
    fun parseSpectatorLink(raw: String): ScannedSpectatorLink? {
        val trimmed = raw.trim()
        val url = trimmed.toHttpUrlOrNull() ?: return null
        if (url.scheme != "http" && url.scheme != "https") return null

        // Accept the spectator form and the direct tournament / event forms.
        val viewType = when (url.queryParameter("gls_view")) {
            "spectator" -> url.queryParameter("gls_view_type") ?: "tournament"
            "tournament", "event" -> url.queryParameter("gls_view")!!
            else -> return null
        }
        // A spectator link may carry any gls_view_type, so only these two pass.
        if (viewType != "tournament" && viewType != "event") return null

        // A missing or non-numeric id rejects the whole link.
        val viewId = url.queryParameter("gls_view_id")?.toIntOrNull() ?: return null
        val baseUrl = url.newBuilder()
            .query(null)
            .fragment(null)
            .build()
            .toString()
        return ScannedSpectatorLink(baseUrl = baseUrl, viewType = viewType, viewId = viewId)
    }
}
