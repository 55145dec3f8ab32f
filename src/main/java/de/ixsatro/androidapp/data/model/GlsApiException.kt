package de.ixsatro.androidapp.data.model

/**
 * Fehler eines Server-Aufrufs: [Server] traegt die Meldung des Servers, [DecodingError] steht fuer
 * eine Antwort, die nicht gelesen werden konnte.
 */
sealed class GlsApiException(message: String) : Exception(message) {
    class Server(message: String) : GlsApiException(message)
    class DecodingError : GlsApiException("Die Antwort des Servers konnte nicht gelesen werden.")
}
