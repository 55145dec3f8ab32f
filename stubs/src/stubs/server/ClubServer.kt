// Stand-in for the club's tournament server (the WordPress plugin's REST API "gls/v1"), for local runs and tests.
// This file: the HTTP server on 127.0.0.1. It answers {any prefix}/wp-json/gls/v1/... and one control of its own,
// POST {any prefix}/stub/force-logout?tournament_id=T&player_id=P (a website user throwing a player out).
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ClubServer(port: Int = 0, private val dataFile: File = File("stubs/club.json")) {
    private val requestedPort = port
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private lateinit var store: ClubStore
    private lateinit var api: ClubApi
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    val port: Int get() = http?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://127.0.0.1:$port/club"

    /** Loads the seed data afresh and starts listening. */
    fun start(): ClubServer {
        store = ClubStore.load(dataFile)
        api = ClubApi(store)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        server.createContext("/") { ex -> try { respond(ex) } finally { ex.close() } }
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "club-server").apply { isDaemon = true } }
        server.executor = pool
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    /** What a website user does outside the app: the player's next scoring-status says force_logout. Returns the sessions hit. */
    fun forceLogout(tournamentId: Int, playerId: Int): Int = synchronized(store) {
        val p = store.players[playerId]?.takeIf { store.tournamentOf(it).id == tournamentId }
            ?: throw ApiError(404, "Spieler nicht gefunden.")
        store.sessions.values.filter { it.actor == "player" && it.playerId == p.id }.onEach { it.forceLogout = true }.size
    }

    /** Read-only: the push tokens the server holds, each with its tournament. */
    fun pushTokens(): Map<String, Int> = synchronized(store) { store.push.mapValues { it.value.tournamentId } }

    private fun respond(ex: HttpExchange) {
        val (status, body) = try {
            200 to gson.toJson(synchronized(store) { mapOf("success" to true, "data" to dispatch(ex), "message" to null) })
        } catch (e: ApiError) {
            e.status to gson.toJson(
                if (e.wpCode != null) mapOf("code" to e.wpCode, "message" to e.message, "data" to e.data)
                else mapOf("success" to false, "data" to e.data, "message" to e.message)
            )
        } catch (e: Exception) {
            500 to gson.toJson(mapOf("success" to false, "data" to null, "message" to "Interner Serverfehler: $e"))
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun dispatch(ex: HttpExchange): Any {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], Charsets.UTF_8) to URLDecoder.decode(kv.getOrElse(1) { "" }, Charsets.UTF_8)
        }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: JsonObject()
        val bearer = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        // The route is found by searching for "/wp-json/gls/v1/" anywhere in the path, and the 16
        // skips that marker's own length, so this stub answers under any path prefix. WordPress,
        // unlike this stub, serves its REST API only under the site's own /wp-json/ base (or
        // through a rest_route query parameter, which this stub ignores).
        val route = path.indexOf("/wp-json/gls/v1/").takeIf { it >= 0 }?.let { path.substring(it + 16) }
        return when {
            route != null -> api.handle(Req(ex.requestMethod, route, query, body, bearer))
            ex.requestMethod == "POST" && path.endsWith("/stub/force-logout") -> {
                val req = Req("POST", path, query, body, null)
                mapOf("sessions" to forceLogout(req.int("tournament_id"), req.int("player_id")))
            }
            else -> throw ApiError(404, "Keine Route gefunden, die der URL und der Request-Methode entspricht.", mapOf("status" to 404), "rest_no_route")
        }
    }
}

/** Starts the stand-in; port from the first argument or -Dstub.port (0 = any free port). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stub.port")?.toIntOrNull() ?: 0
    val server = ClubServer(port).start()
    println("Club server stand-in running: ${server.baseUrl}")
    println("  API:     ${server.baseUrl}/wp-json/gls/v1/")
    println("  Control: POST ${server.baseUrl}/stub/force-logout?tournament_id=T&player_id=P")
    Thread.currentThread().join()
}
