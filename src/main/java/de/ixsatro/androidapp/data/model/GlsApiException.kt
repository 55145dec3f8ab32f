package de.ixsatro.androidapp.data.model

/**
 * A failed server call: [Server] carries the server's message, [DecodingError] stands for a reply
 * that could not be read.
 */
sealed class GlsApiException(message: String) : Exception(message) {
    class Server(message: String) : GlsApiException(message)
    class DecodingError : GlsApiException("Die Antwort des Servers konnte nicht gelesen werden.")
}
