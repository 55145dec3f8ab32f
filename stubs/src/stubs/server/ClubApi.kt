// Stand-in for the club's tournament server (the WordPress plugin's REST API "gls/v1"), for local runs and tests.
// This file: every route under {base}/wp-json/gls/v1/, each answer computed from the ClubStore.
package stubs.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.LocalDate
import java.util.Base64
import java.util.UUID

/** An error answer; [wpCode] gives the WordPress error shape instead of the plugin's envelope. */
class ApiError(val status: Int, override val message: String, val data: Any? = null, val wpCode: String? = null) : Exception(message)

class Req(val method: String, val path: String, val query: Map<String, String>, val body: JsonObject, val bearer: String?) {
    private fun raw(name: String): JsonElement? =
        body.get(name)?.takeIf { !it.isJsonNull } ?: query[name]?.let { JsonPrimitive(it) }
    fun intOrNull(name: String): Int? = raw(name)?.let { runCatching { it.asInt }.getOrNull() }
    fun int(name: String): Int = intOrNull(name) ?: throw ApiError(400, "Parameter „$name“ fehlt oder ist ungültig.")
    fun strOrNull(name: String): String? = raw(name)?.let { runCatching { it.asString }.getOrNull() }
    fun str(name: String): String = strOrNull(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "Parameter „$name“ fehlt.")
    fun flag(name: String): Boolean = raw(name)?.let { e ->
        runCatching { e.asJsonPrimitive.let { if (it.isBoolean) it.asBoolean else it.asString == "1" || it.asString == "true" } }.getOrNull()
    } ?: false
}

class ClubApi(private val s: ClubStore) {
    private class Route(val method: String, val pattern: List<String>, val handler: (Req, List<String>) -> Any)
    private val routes = mutableListOf<Route>()
    private fun on(method: String, pattern: String, handler: (Req, List<String>) -> Any) {
        routes += Route(method, pattern.split('/'), handler)
    }

    fun handle(r: Req): Any {
        val parts = r.path.trim('/').split('/')
        for (route in routes) {
            if (route.method != r.method || route.pattern.size != parts.size) continue
            val args = mutableListOf<String>()
            if (route.pattern.indices.all { i -> route.pattern[i] == parts[i] || (route.pattern[i] == "*" && args.add(parts[i])) })
                return route.handler(r, args)
        }
        throw ApiError(404, "Keine Route gefunden, die der URL und der Request-Methode entspricht.", mapOf("status" to 404), "rest_no_route")
    }

    // ---- look-ups and access rules ----

    private fun tournament(id: String) = id.toIntOrNull()?.let { s.tournaments[it] } ?: throw ApiError(404, "Turnier nicht gefunden.")
    private fun group(t: Tournament, id: Int) = s.groups[id]?.takeIf { it.tournamentId == t.id } ?: throw ApiError(404, "Gruppe nicht gefunden.")
    private fun player(t: Tournament, id: Int) =
        s.players[id]?.takeIf { s.tournamentOf(it).id == t.id } ?: throw ApiError(404, "Spieler nicht gefunden.")
    private fun groupOf(p: Player) = s.groups.getValue(p.groupId)
    private fun team(ses: Session) = s.teams.first { it.id == ses.teamId }
    private fun msg(text: String, vararg extra: Pair<String, Any?>) = mapOf<String, Any?>("message" to text) + extra

    private fun session(r: Req): Session {
        val token = r.bearer ?: throw ApiError(401, "Nicht angemeldet.")
        return s.sessions[token] ?: throw ApiError(401, "Sitzung abgelaufen. Bitte erneut anmelden.")
    }

    /** The session must belong to this tournament; captains to its event; website users may see all. */
    private fun sessionFor(r: Req, t: Tournament): Session {
        val ses = session(r)
        val ok = when (ses.actor) {
            "wp_user" -> true
            "captain" -> t.eventId != null && t.eventId == team(ses).eventId
            else -> ses.tournamentId == t.id
        }
        return if (ok) ses else throw ApiError(403, "Keine Berechtigung für dieses Turnier.")
    }

    private fun canWrite(ses: Session, g: Group) = when (ses.actor) {
        "player" -> s.players[ses.playerId]?.groupId == g.id
        "captain" -> s.playersOf(g).any { it.teamId == ses.teamId }
        else -> ses.user?.canManageTournaments == true
    }

    /** Players write only their own group and not while the tournament is locked; captains and organisers may. */
    private fun checkWrite(ses: Session, t: Tournament, g: Group, sync: Boolean = false) {
        if (!canWrite(ses, g)) throw ApiError(403, "Keine Berechtigung für diese Gruppe.")
        if (ses.actor == "player" && t.id in s.locked)
            throw ApiError(423, if (sync) "Dieses Turnier wurde inzwischen gesperrt." else "Dieses Turnier ist gesperrt.")
    }

    private fun referee(r: Req) = session(r).also {
        if (it.user?.canReferee != true) throw ApiError(403, "Nur für Spielleitung und Schiedsrichter.")
    }

    private fun captain(r: Req, teamId: String) = session(r).also {
        if (it.actor != "captain" || it.teamId.toString() != teamId) throw ApiError(403, "Nur für den Kapitän dieser Mannschaft.")
    }

    private fun hole(r: Req) = r.int("hole_nr").also { if (it !in 1..s.holeCount) throw ApiError(400, "Ungültige Lochnummer.") }

    private fun individual(t: Tournament) = t.also {
        if (it.format == "matchplay" || s.isTeamFormat(it)) throw ApiError(400, "In diesem Turnier werden keine Einzelergebnisse erfasst.")
    }
    private fun matchplay(t: Tournament) = t.also { if (it.format != "matchplay") throw ApiError(404, "Kein Lochspiel-Turnier.") }
    private fun teamFormat(t: Tournament) = t.also { if (!s.isTeamFormat(it)) throw ApiError(404, "Kein Mannschafts-Turnier.") }

    private fun newSession(actor: String, tid: Int?, pid: Int?, teamId: Int?, user: WpUser?, name: String): Session {
        val ses = Session(UUID.randomUUID().toString().replace("-", ""), actor, tid, pid, teamId, user, name)
        s.sessions[ses.token] = ses
        return ses
    }

    /** Strokes to store for a score or team score: counted strokes for a pick-up, else the sent strokes. */
    private fun strokes(r: Req, t: Tournament, ch: Int, hole: Int): Pair<Int, Boolean> =
        if (r.flag("is_picked_up")) {
            if (!t.allowPickup) throw ApiError(400, "Aufheben ist in diesem Turnier nicht erlaubt.")
            s.pickUpStrokes(ch, hole) to true
        } else r.int("strokes").also { if (it !in 1..20) throw ApiError(400, "Ungültige Schlagzahl.") } to false

    private fun result(r: Req) = r.str("result").also {
        if (it !in setOf("a", "b", "halved")) throw ApiError(400, "Ungültiges Ergebnis (a, b oder halved).")
    }

    private fun entry(ses: Session, strokes: Int, pickedUp: Boolean, result: String?) =
        Entry(strokes, pickedUp, result, s.stamp(), ses.playerId ?: 0, ses.name)

    /** Optimistic concurrency of the sync saves: 200 when unchanged since expected_updated_at, else 409. */
    private fun sync(r: Req, map: HashMap<Pair<Int, Int>, Entry>, key: Pair<Int, Int>, new: Entry, conflict: (Entry) -> Map<String, Any?>): Any {
        val old = map[key]
        if (old == null || old.at == r.strOrNull("expected_updated_at")) {
            map[key] = new
            return mapOf("updated_at" to new.at)
        }
        if (old.strokes == new.strokes && old.pickedUp == new.pickedUp && old.result == new.result) return mapOf("updated_at" to old.at)
        throw ApiError(409, "Der Wert wurde inzwischen von ${old.byName} geändert.",
            conflict(old) + mapOf("server_updated_at" to old.at, "server_entered_by_name" to old.byName))
    }

    // ---- JSON pieces ----

    private fun tournamentSummary(t: Tournament) = mapOf(
        "id" to t.id, "name" to t.name, "format" to t.format, "tournament_date" to LocalDate.now().toString(),
        "course_name" to s.club.courseName, "event_id" to t.eventId, "event_name" to s.events.firstOrNull { it.id == t.eventId }?.name,
        "locked" to (t.id in s.locked),
    )

    private fun pickedUp(entries: Map<Int, Entry>) = entries.filterValues { it.pickedUp }.map { "${it.key}" to true }.toMap()
    private fun strokesMap(entries: Map<Int, Entry>) = entries.map { "${it.key}" to it.value.strokes }.toMap()
    private fun stampMap(entries: Map<Int, Entry>) = entries.map { "${it.key}" to it.value.at }.toMap()
    private fun memberNames(g: Group) = s.playersOf(g).joinToString(", ") { it.name }

    private fun matchRow(t: Tournament, g: Group): Map<String, Any?> {
        val a = s.side(g, "a").firstOrNull(); val b = s.side(g, "b").firstOrNull()
        return mapOf(
            "group_id" to g.id, "tournament_id" to t.id, "tournament_name" to t.name,
            "player_a_id" to (a?.id ?: 0), "player_a_name" to s.sideName(g, "a"), "player_a_team" to s.teamName(a?.teamId),
            "player_b_id" to (b?.id ?: 0), "player_b_name" to s.sideName(g, "b"), "player_b_team" to s.teamName(b?.teamId),
            "status_text" to s.matchState(g).text, "group_name" to g.name, "tee_time" to g.teeTime,
        )
    }

    private fun rankKey(format: String?, points: Int, gross: Int, par: Int) = if (format == "stableford") -points else gross - par

    private fun groupThru(t: Tournament, g: Group, p: Player) = when {
        t.format == "matchplay" -> s.matchEntries(g).size
        s.isTeamFormat(t) -> s.scrambleEntries(g).size
        else -> s.playerEntries(p).size
    }

    private fun scorecard(t: Tournament, g: Group, ses: Session): Map<String, Any?> {
        val members = s.playersOf(g)
        val out = linkedMapOf<String, Any?>(
            "format" to t.format,
            "tournament" to mapOf(
                "id" to t.id, "name" to t.name, "locked" to (t.id in s.locked), "alert_status" to s.alert(t),
                "escorecard_enabled" to t.escorecardEnabled, "event_id" to t.eventId, "allow_pickup" to t.allowPickup,
            ),
            "group" to mapOf("id" to g.id, "name" to g.name, "start_hole" to g.startHole, "warned" to (g.id in s.warned)),
            "total_holes" to s.holeCount, "first_hole_number" to 1, "holes" to s.holesJson(),
            "hole_deadlines" to s.deadlines(g).mapKeys { "${it.key}" }, "completed_holes" to s.completedHoles(g),
            "my_player_id" to ses.playerId,
            "members" to members.map { p ->
                val c = s.card(p.id)
                mapOf(
                    "id" to p.id, "first_name" to p.firstName, "last_name" to p.lastName, "marker_player_id" to c.marker,
                    "scores_confirmed" to c.confirmed, "has_player_signature" to (c.playerSignature != null),
                    "has_marker_signature" to (c.markerSignature != null), "submitted" to c.submitted,
                )
            },
            "side_a_name" to null, "side_b_name" to null, "results" to null, "match_result_timestamps" to null,
            "entered_by" to null, "team_course_handicap" to null, "member_names" to null,
        )
        when {
            t.format == "matchplay" -> {
                val e = s.matchEntries(g)
                out += mapOf(
                    "scores" to mapOf<String, Any>(), "score_timestamps" to mapOf<String, Any>(), "picked_up_holes" to mapOf<String, Any>(),
                    "side_a_name" to s.sideName(g, "a"), "side_b_name" to s.sideName(g, "b"),
                    "results" to e.map { "${it.key}" to it.value.result }.toMap(), "match_result_timestamps" to stampMap(e),
                    "entered_by" to e.map { "${it.key}" to it.value.byId }.toMap(),
                )
            }
            s.isTeamFormat(t) -> {
                val e = s.scrambleEntries(g)
                out += mapOf(
                    "scores" to strokesMap(e), "score_timestamps" to stampMap(e), "picked_up_holes" to pickedUp(e),
                    "entered_by" to e.map { "${it.key}" to it.value.byId }.toMap(), "team_course_handicap" to s.teamHandicap(g),
                    "member_names" to members.map { mapOf("id" to it.id, "name" to it.name) },
                )
            }
            else -> {
                val e = members.associate { "${it.id}" to s.playerEntries(it) }
                out += mapOf(
                    "scores" to e.mapValues { strokesMap(it.value) }, "score_timestamps" to e.mapValues { stampMap(it.value) },
                    "picked_up_holes" to e.mapValues { pickedUp(it.value) },
                )
            }
        }
        return out
    }

    private fun signatureStatus(c: Card) =
        mapOf("has_player_signature" to (c.playerSignature != null), "has_marker_signature" to (c.markerSignature != null))

    /** eScorecard calls: the acting player (or an organiser) may act for the members of the group. */
    private fun cardOwner(r: Req, tid: String): Pair<Tournament, Player> {
        val t = tournament(tid)
        val ses = sessionFor(r, t)
        if (!t.escorecardEnabled) throw ApiError(400, "Die elektronische Scorekarte ist für dieses Turnier nicht aktiv.")
        val p = player(t, r.int("player_id"))
        if (!canWrite(ses, groupOf(p))) throw ApiError(403, "Keine Berechtigung für diese Scorekarte.")
        return t to p
    }

    private fun pdf(bytes: ByteArray) = mapOf("pdf_base64" to Base64.getEncoder().encodeToString(bytes))

    init {
        // ---- auth and push (#1-4) ----
        on("POST", "auth/login") { r, _ ->
            val access = r.strOrNull("access_token")?.trim().orEmpty()
            if (access.isEmpty()) throw ApiError(400, "Zugangscode fehlt.")
            val t = s.tournaments.values.firstOrNull { it.accessToken == access } ?: throw ApiError(401, "Unbekannter Turnier-Zugangscode.")
            val tee = r.strOrNull("tee_time")?.trim().orEmpty()
            val code = r.strOrNull("code")?.trim().orEmpty()
            if (tee.isEmpty() || code.isEmpty()) throw ApiError(400, "Bitte Abschlagzeit und Code angeben.")
            val info = mapOf("id" to t.id, "name" to t.name, "format" to t.format)
            if ('@' in code) {
                val team = s.teams.firstOrNull { it.eventId == t.eventId && it.captainEmail.equals(code, ignoreCase = true) }
                    ?: throw ApiError(401, "Für diese E-Mail-Adresse ist in diesem Turnier kein Kapitän eingetragen.")
                val ses = newSession("captain", t.id, null, team.id, null, team.captainName)
                mapOf("token" to ses.token, "display_name" to ses.name, "actor_type" to "captain", "tournament" to info,
                    "team_id" to team.id, "player_id" to null)
            } else {
                val p = s.playersOf(t).firstOrNull { it.code == code && groupOf(it).teeTime == tee }
                    ?: throw ApiError(401, "Abschlagzeit oder Code ist falsch.")
                if (t.id in s.locked) throw ApiError(423, "Dieses Turnier ist gesperrt.")
                val ses = newSession("player", t.id, p.id, p.teamId, null, p.name)
                mapOf("token" to ses.token, "display_name" to ses.name, "actor_type" to "player", "tournament" to info,
                    "team_id" to p.teamId, "player_id" to p.id)
            }
        }
        on("POST", "auth/login-wp") { r, _ ->
            val u = s.wpUsers.firstOrNull { it.username == r.strOrNull("username")?.trim() && it.password == r.strOrNull("password") }
                ?: throw ApiError(401, "Benutzername oder Passwort ist falsch.")
            val ses = newSession("wp_user", null, null, null, u, u.displayName)
            mapOf("token" to ses.token, "display_name" to u.displayName, "actor_type" to "wp_user", "can_referee" to u.canReferee,
                "can_manage_tournaments" to u.canManageTournaments, "tournament" to null, "team_id" to null)
        }
        on("POST", "auth/logout") { r, _ ->
            val ses = session(r)
            s.sessions.remove(ses.token)
            r.strOrNull("device_token")?.let { s.push.remove(it) }
            s.push.values.removeIf { it.sessionToken == ses.token }
            msg("Abgemeldet.")
        }
        on("POST", "push/register") { r, _ ->
            val t = tournament(r.int("tournament_id").toString())
            val ses = sessionFor(r, t)
            s.push[r.str("device_token")] = PushRegistration(ses.token, t.id, r.strOrNull("platform") ?: "android")
            msg("Push-Token gespeichert.")
        }

        // ---- public views (#5-14) ----
        on("GET", "tournaments") { _, _ -> s.tournaments.values.sortedBy { it.id }.map { tournamentSummary(it) } }
        on("GET", "tournaments/*/leaderboard") { _, a ->
            val t = tournament(a[0])
            val ps = s.playersOf(t)
            val st = ps.associateWith { s.stats(it) }
            val pos = s.positions(ps, { st.getValue(it).thru > 0 }) { st.getValue(it).let { x -> rankKey(t.format, x.points, x.gross, x.par) } }
            val rows = ps.sortedWith(compareBy<Player>({ pos[it] ?: Int.MAX_VALUE }, { it.name })).map { p ->
                val x = st.getValue(p); val played = x.thru > 0
                mapOf(
                    "player_id" to p.id, "group_id" to p.groupId, "position" to pos[p], "display_name" to p.name,
                    "group_name" to groupOf(p).name, "thru" to x.thru, "gross_total" to x.gross.takeIf { played },
                    "net_total" to x.net.takeIf { played }, "stableford_points" to x.points.takeIf { played },
                    "par_total" to x.par.takeIf { played }, "course_handicap" to s.courseHandicap(p), "handicap_index" to p.handicapIndex,
                )
            }
            mapOf("format" to t.format, "total_holes" to s.holeCount, "rows" to rows)
        }
        on("GET", "tournaments/*/match-dashboard") { _, a ->
            val t = tournament(a[0])
            val matches = if (t.format == "matchplay") s.groupsOf(t).map { matchRow(t, it) } else listOf()
            mapOf("tournament_name" to t.name, "matches" to matches)
        }
        on("GET", "tournaments/*/scramble-dashboard") { _, a ->
            val t = tournament(a[0])
            val gs = if (s.isTeamFormat(t)) s.groupsOf(t) else listOf()
            val st = gs.associateWith { s.stats(it) }
            val pos = s.positions(gs, { st.getValue(it).thru > 0 }) { st.getValue(it).let { x -> rankKey(t.scoringType, x.points, x.net, x.par) } }
            val last = gs.count { st.getValue(it).thru > 0 } + 1
            val rows = gs.sortedWith(compareBy<Group>({ pos[it] ?: last }, { it.name })).map { g ->
                val x = st.getValue(g)
                mapOf(
                    "group_id" to g.id, "group_name" to g.name, "member_names" to memberNames(g), "thru" to x.thru,
                    "gross_total" to x.gross, "net_total" to x.net, "stableford_points" to x.points, "par_total" to x.par,
                    "team_course_handicap" to s.teamHandicap(g), "tee_time" to g.teeTime, "start_hole" to g.startHole,
                    "position" to (pos[g] ?: last),
                )
            }
            mapOf("total_holes" to s.holeCount, "scoring_type" to t.scoringType, "rows" to rows)
        }
        on("GET", "events") { _, _ -> s.events.map { mapOf("id" to it.id, "name" to it.name, "format" to it.format) } }
        on("GET", "events/*/dashboard") { _, a ->
            val e = s.events.firstOrNull { it.id.toString() == a[0] } ?: throw ApiError(404, "Veranstaltung nicht gefunden.")
            val ts = s.tournaments.values.filter { it.eventId == e.id && it.format != "matchplay" && !s.isTeamFormat(it) }.sortedBy { it.id }
            val people = LinkedHashMap<String, MutableList<Pair<Player, Stats>>>()
            ts.forEach { t -> s.playersOf(t).forEach { p -> people.getOrPut(p.name) { mutableListOf() } += p to s.stats(p) } }
            val rows = people.map { (name, list) ->
                val played = list.filter { it.second.thru > 0 }
                val any = played.isNotEmpty()
                val gross = played.sumOf { it.second.gross }; val par = played.sumOf { it.second.par }; val points = played.sumOf { it.second.points }
                mapOf(
                    "display_name" to name, "rounds_played" to played.size, "gross_total" to gross.takeIf { any },
                    "par_total" to par.takeIf { any }, "stableford_points" to points.takeIf { any },
                    "stableford_points_per_tournament" to played.map { it.second.points }, "gross_per_tournament" to played.map { it.second.gross },
                    "course_handicap_per_tournament" to played.map { s.courseHandicap(it.first) }, "handicap_index" to list.last().first.handicapIndex,
                    "_key" to if (any) rankKey(e.format, points, gross, par) else Int.MAX_VALUE,
                )
            }
            mapOf("rows" to rows.sortedBy { it["_key"] as Int }.map { it - "_key" })
        }
        on("GET", "events/*/team-scoreboard") { _, a ->
            val e = s.events.firstOrNull { it.id.toString() == a[0] } ?: throw ApiError(404, "Veranstaltung nicht gefunden.")
            val teams = s.teams.filter { it.eventId == e.id }
            val points = teams.associate { "${it.id}" to 0.0 }.toMutableMap()
            val matches = s.tournaments.values.filter { it.eventId == e.id && it.format == "matchplay" }.sortedBy { it.id }
                .flatMap { t -> s.groupsOf(t).map { t to it } }
            matches.forEach { (_, g) ->
                val w = s.matchState(g).winner ?: return@forEach
                val sides = if (w == "halved") listOf("a" to 0.5, "b" to 0.5) else listOf(w to 1.0)
                sides.forEach { (side, pts) -> s.side(g, side).firstOrNull()?.teamId?.let { points.merge("$it", pts) { x, y -> x + y } } }
            }
            mapOf(
                "teams" to teams.map { mapOf("id" to "${it.id}", "name" to it.name, "color" to it.color) }, "points" to points,
                "matches" to matches.map { (t, g) -> matchRow(t, g) },
            )
        }
        on("GET", "tournaments/*/players/*/hole-detail") { _, a ->
            val t = tournament(a[0])
            val p = player(t, a[1].toIntOrNull() ?: 0)
            val e = s.playerEntries(p); val x = s.stats(p); val played = x.thru > 0
            mapOf(
                "display_name" to p.name, "hole_count" to s.holeCount, "first_hole_number" to 1, "holes" to s.holesJson(),
                "scores" to strokesMap(e), "picked_up_holes" to pickedUp(e), "thru" to x.thru, "gross_total" to x.gross.takeIf { played },
                "stableford_points" to x.points.takeIf { played }, "par_total" to x.par.takeIf { played },
            )
        }
        on("GET", "tournaments/*/matches/*/hole-detail") { _, a ->
            val t = matchplay(tournament(a[0]))
            val g = group(t, a[1].toIntOrNull() ?: 0)
            val m = s.matchState(g)
            mapOf(
                "hole_count" to s.holeCount, "first_hole_number" to 1, "results" to s.matchEntries(g).map { "${it.key}" to it.value.result }.toMap(),
                "holes" to s.holesJson(), "holes_won_a" to m.wonA, "holes_won_b" to m.wonB, "holes_halved" to m.halved, "thru" to m.thru,
                "tee_time" to g.teeTime, "start_hole" to g.startHole, "status_text" to m.text, "finished" to m.finished,
                "tee_color" to null, "tee_gender" to null,
            )
        }
        on("GET", "tournaments/*/scramble/*/hole-detail") { _, a ->
            val t = teamFormat(tournament(a[0]))
            val g = group(t, a[1].toIntOrNull() ?: 0)
            val e = s.scrambleEntries(g); val x = s.stats(g)
            mapOf(
                "hole_count" to s.holeCount, "first_hole_number" to 1, "scores" to strokesMap(e), "picked_up_holes" to pickedUp(e),
                "holes" to s.holesJson(), "gross_total" to x.gross, "net_total" to x.net, "thru" to x.thru, "par_total" to x.par,
                "team_course_handicap" to s.teamHandicap(g), "tee_time" to g.teeTime, "start_hole" to g.startHole,
                "group_name" to g.name, "member_names" to memberNames(g),
            )
        }

        // ---- status, scorecard and scores (#15-23) ----
        on("GET", "tournaments/*/scoring-status") { r, a ->
            val t = tournament(a[0])
            val ses = sessionFor(r, t)
            val pm = ses.playerId?.takeIf { ses.actor == "player" }?.let { pid ->
                s.messages.lastOrNull { it.tournamentId == t.id && (it.playerId == null || it.playerId == pid) && pid !in it.dismissedBy }
            }
            mapOf(
                "locked" to (t.id in s.locked), "alert_status" to s.alert(t), "force_logout" to ses.forceLogout,
                "personal_message" to pm?.let { mapOf("id" to it.id, "text" to it.text) },
            )
        }
        on("POST", "tournaments/*/personal-message/dismiss") { r, a ->
            val t = tournament(a[0])
            val ses = sessionFor(r, t)
            val pid = ses.playerId ?: throw ApiError(400, "Nur Spieler erhalten persönliche Nachrichten.")
            val m = s.messages.firstOrNull { it.id == r.int("message_id") && it.tournamentId == t.id && (it.playerId == null || it.playerId == pid) }
                ?: throw ApiError(404, "Nachricht nicht gefunden.")
            m.dismissedBy += pid
            msg("Nachricht ausgeblendet.")
        }
        on("GET", "tournaments/*/scorecard") { r, a ->
            val t = tournament(a[0])
            val ses = sessionFor(r, t)
            val g = r.intOrNull("group_id")?.let { group(t, it) }
                ?: ses.playerId?.takeIf { ses.actor == "player" }?.let { groupOf(s.players.getValue(it)) }
                ?: throw ApiError(400, "Parameter „group_id“ fehlt.")
            if (ses.actor != "wp_user" && !canWrite(ses, g)) throw ApiError(403, "Keine Berechtigung für diese Gruppe.")
            scorecard(t, g, ses)
        }
        on("POST", "tournaments/*/scores") { r, a ->
            val t = individual(tournament(a[0]))
            val ses = sessionFor(r, t)
            val p = player(t, r.int("player_id"))
            checkWrite(ses, t, groupOf(p))
            val h = hole(r)
            val (strokes, picked) = strokes(r, t, s.courseHandicap(p), h)
            s.scores[p.id to h] = entry(ses, strokes, picked, null)
            s.reopenCard(p.id)
            msg("Ergebnis gespeichert.", "strokes" to strokes)
        }
        on("DELETE", "tournaments/*/scores") { r, a ->
            val t = individual(tournament(a[0]))
            val ses = sessionFor(r, t)
            val p = player(t, r.int("player_id"))
            checkWrite(ses, t, groupOf(p))
            s.scores.remove(p.id to hole(r))
            s.reopenCard(p.id)
            msg("Ergebnis gelöscht.")
        }
        on("POST", "tournaments/*/match-results") { r, a ->
            val t = matchplay(tournament(a[0]))
            val ses = sessionFor(r, t)
            val g = group(t, r.int("group_id"))
            checkWrite(ses, t, g)
            val h = hole(r)
            s.matchResults[g.id to h] = entry(ses, 0, false, result(r))
            msg("Ergebnis gespeichert.", "status_text" to s.matchState(g).text)
        }
        on("DELETE", "tournaments/*/match-results") { r, a ->
            val t = matchplay(tournament(a[0]))
            val ses = sessionFor(r, t)
            val g = group(t, r.int("group_id"))
            checkWrite(ses, t, g)
            s.matchResults.remove(g.id to hole(r))
            msg("Ergebnis gelöscht.", "status_text" to s.matchState(g).text)
        }
        on("POST", "tournaments/*/scramble-scores") { r, a ->
            val t = teamFormat(tournament(a[0]))
            val ses = sessionFor(r, t)
            val g = group(t, r.int("group_id"))
            checkWrite(ses, t, g)
            val h = hole(r)
            val (strokes, picked) = strokes(r, t, s.teamHandicap(g), h)
            s.scrambleScores[g.id to h] = entry(ses, strokes, picked, null)
            msg("Ergebnis gespeichert.", "strokes" to strokes)
        }
        on("DELETE", "tournaments/*/scramble-scores") { r, a ->
            val t = teamFormat(tournament(a[0]))
            val ses = sessionFor(r, t)
            val g = group(t, r.int("group_id"))
            checkWrite(ses, t, g)
            s.scrambleScores.remove(g.id to hole(r))
            msg("Ergebnis gelöscht.")
        }

        // ---- offline sync (#24-29) ----
        on("GET", "tournaments/*/sync/status") { r, a ->
            val t = tournament(a[0])
            val ses = sessionFor(r, t)
            val g = group(t, r.int("group_id"))
            if (ses.actor != "wp_user" && !canWrite(ses, g)) throw ApiError(403, "Keine Berechtigung für diese Gruppe.")
            val timestamps: Any = when {
                t.format == "matchplay" -> stampMap(s.matchEntries(g))
                s.isTeamFormat(t) -> stampMap(s.scrambleEntries(g))
                else -> s.playersOf(g).associate { "${it.id}" to stampMap(s.playerEntries(it)) }
            }
            mapOf("locked" to (t.id in s.locked), "timestamps" to timestamps)
        }
        on("POST", "tournaments/*/sync/score") { r, a ->
            val t = individual(tournament(a[0]))
            val ses = sessionFor(r, t)
            val p = player(t, r.int("player_id"))
            checkWrite(ses, t, groupOf(p), sync = true)
            val h = hole(r)
            val (strokes, picked) = strokes(r, t, s.courseHandicap(p), h)
            val before = s.scores[p.id to h]
            sync(r, s.scores, p.id to h, entry(ses, strokes, picked, null)) { mapOf("server_strokes" to it.strokes) }
                .also { if (s.scores[p.id to h] !== before) s.reopenCard(p.id) }
        }
        on("POST", "tournaments/*/sync/scramble-score") { r, a ->
            val t = teamFormat(tournament(a[0]))
            val ses = sessionFor(r, t)
            val g = group(t, r.int("group_id"))
            checkWrite(ses, t, g, sync = true)
            val h = hole(r)
            val (strokes, picked) = strokes(r, t, s.teamHandicap(g), h)
            sync(r, s.scrambleScores, g.id to h, entry(ses, strokes, picked, null)) { mapOf("server_strokes" to it.strokes) }
        }
        on("POST", "tournaments/*/sync/match-result") { r, a ->
            val t = matchplay(tournament(a[0]))
            val ses = sessionFor(r, t)
            val g = group(t, r.int("group_id"))
            checkWrite(ses, t, g, sync = true)
            val h = hole(r)
            sync(r, s.matchResults, g.id to h, entry(ses, 0, false, result(r))) { mapOf("server_result" to it.result) }
        }

        // ---- captain (#30-33); data of #32/#33 is a message object, as the client decodes it ----
        on("GET", "captain/teams/*/matches") { r, a ->
            val team = team(captain(r, a[0]))
            s.tournaments.values.filter { it.eventId == team.eventId && it.format == "matchplay" }.sortedBy { it.id }
                .flatMap { t -> s.groupsOf(t).filter { g -> s.playersOf(g).any { it.teamId == team.id } }.map { t to it } }
                .map { (t, g) ->
                    mapOf(
                        "group_id" to g.id, "tournament_id" to t.id, "tournament_name" to t.name, "group_name" to g.name,
                        "tee_time" to g.teeTime, "side_a_name" to s.sideName(g, "a"), "side_b_name" to s.sideName(g, "b"),
                        "start_hole" to g.startHole, "hole_count" to s.holeCount, "locked" to (t.id in s.locked),
                        "results" to s.matchEntries(g).map { "${it.key}" to it.value.result }.toMap(), "holes" to s.holesJson(),
                        "status_text" to s.matchState(g).text,
                    )
                }
        }
        on("GET", "captain/teams/*/players") { r, a ->
            val team = team(captain(r, a[0]))
            s.players.values.filter { it.teamId == team.id }.sortedBy { it.id }.map {
                mapOf("id" to it.id, "first_name" to it.firstName, "last_name" to it.lastName, "display_name" to it.name,
                    "tournament_name" to s.tournamentOf(it).name)
            }
        }
        on("POST", "captain/teams/*/players/*/name") { r, a ->
            val team = team(captain(r, a[0]))
            val p = a[1].toIntOrNull()?.let { s.players[it] }?.takeIf { it.teamId == team.id } ?: throw ApiError(404, "Spieler nicht gefunden.")
            val first = r.str("first_name").trim(); val last = r.str("last_name").trim()
            p.firstName = first; p.lastName = last
            msg("Name gespeichert.")
        }
        // The app's one lock call: a captain locks the matchplay tournament of the team's event, an organiser any.
        on("POST", "captain/teams/*/tournaments/*/lock") { r, a ->
            val t = tournament(a[1])
            val ses = session(r)
            if (ses.user?.canManageTournaments != true) {
                val team = team(captain(r, a[0]))
                if (t.eventId != team.eventId || t.format != "matchplay") throw ApiError(403, "Dieses Turnier gehört nicht zu Ihrer Begegnung.")
            }
            if (r.flag("locked")) s.locked += t.id else s.locked -= t.id
            msg(if (t.id in s.locked) "Turnier gesperrt." else "Turnier entsperrt.")
        }

        // ---- eScorecard and PDFs (#34-41) ----
        on("POST", "tournaments/*/scorecard/marker") { r, a ->
            val (t, p) = cardOwner(r, a[0])
            val m = player(t, r.int("marker_player_id"))
            if (m.id == p.id || m.groupId != p.groupId) throw ApiError(400, "Der Zähler muss ein anderer Spieler desselben Flights sein.")
            val c = s.card(p.id)
            if (c.confirmed) throw ApiError(400, "Die Ergebnisse sind bereits bestätigt.")
            c.marker = m.id
            msg("Zähler gespeichert.")
        }
        on("POST", "tournaments/*/scorecard/confirm") { r, a ->
            val (_, p) = cardOwner(r, a[0])
            val c = s.card(p.id)
            if (c.marker == null) throw ApiError(400, "Bitte zuerst einen Zähler wählen.")
            c.confirmed = true
            msg("Ergebnisse bestätigt.")
        }
        on("POST", "tournaments/*/scorecard/signature") { r, a ->
            val (_, p) = cardOwner(r, a[0])
            val c = s.card(p.id)
            val sig = r.str("signature")
            if (!sig.startsWith("data:image/png;base64,")) throw ApiError(400, "Ungültige Unterschrift.")
            if (!c.confirmed) throw ApiError(400, "Bitte zuerst die Ergebnisse bestätigen.")
            if (c.submitted) throw ApiError(400, "Die Scorekarte wurde bereits eingereicht.")
            when (r.str("type")) {
                "player" -> c.playerSignature = sig
                "marker" -> c.markerSignature = sig
                else -> throw ApiError(400, "Unbekannte Unterschriftsart.")
            }
            signatureStatus(c)
        }
        on("DELETE", "tournaments/*/scorecard/signature") { r, a ->
            val (_, p) = cardOwner(r, a[0])
            val c = s.card(p.id)
            if (c.submitted) throw ApiError(400, "Die Scorekarte wurde bereits eingereicht.")
            when (r.str("type")) {
                "player" -> c.playerSignature = null
                "marker" -> c.markerSignature = null
                else -> throw ApiError(400, "Unbekannte Unterschriftsart.")
            }
            signatureStatus(c)
        }
        on("POST", "tournaments/*/scorecard/submit") { r, a ->
            val (_, p) = cardOwner(r, a[0])
            val c = s.card(p.id)
            if (!c.confirmed || c.playerSignature == null || c.markerSignature == null)
                throw ApiError(400, "Die Scorekarte ist noch nicht bestätigt und von Spieler und Zähler unterschrieben.")
            val cc = r.strOrNull("cc_email")?.trim()?.takeIf { it.isNotEmpty() }
            if (cc != null && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(cc)) throw ApiError(400, "Ungültige E-Mail-Adresse.")
            c.submitted = true; c.ccEmail = cc
            msg("Scorekarte eingereicht.", "cc_email" to cc)
        }
        on("GET", "tournaments/*/scorecard/pdf") { r, a ->
            val t = tournament(a[0])
            sessionFor(r, t)
            pdf(ClubPdf.playerCard(s, t, player(t, r.int("player_id"))))
        }
        on("GET", "tournaments/*/matches/*/scorecard-pdf") { r, a ->
            val t = matchplay(tournament(a[0]))
            sessionFor(r, t)
            pdf(ClubPdf.matchSheet(s, t, group(t, a[1].toIntOrNull() ?: 0)))
        }
        on("GET", "tournaments/*/scramble/*/scorecard-pdf") { r, a ->
            val t = teamFormat(tournament(a[0]))
            sessionFor(r, t)
            pdf(ClubPdf.teamCard(s, t, group(t, a[1].toIntOrNull() ?: 0)))
        }

        // ---- referee (#42-45) ----
        on("GET", "tournaments/*/referee-dashboard") { r, a ->
            referee(r)
            val t = tournament(a[0])
            val rows = s.groupsOf(t).flatMap { g ->
                val order = s.holeOrder(g); val deadlines = s.deadlines(g)
                s.playersOf(g).map { p ->
                    val thru = groupThru(t, g, p)
                    mapOf(
                        "player_id" to p.id, "group_id" to g.id, "display_name" to p.name, "course_handicap" to s.courseHandicap(p),
                        "group_name" to g.name, "thru" to thru, "deadline" to order.getOrNull(thru)?.let { deadlines[it] },
                        "warned" to (g.id in s.warned),
                    )
                }
            }
            mapOf("rows" to rows, "tournament" to mapOf("id" to t.id, "name" to t.name, "format" to t.format,
                "alert_status" to s.alert(t), "locked" to (t.id in s.locked)))
        }
        on("POST", "referee/warning") { r, _ ->
            referee(r)
            val g = s.groups[r.int("group_id")] ?: throw ApiError(404, "Gruppe nicht gefunden.")
            if (r.flag("warned")) s.warned += g.id else s.warned -= g.id
            msg(if (g.id in s.warned) "Gruppe verwarnt." else "Verwarnung aufgehoben.", "warned" to (g.id in s.warned))
        }
        on("POST", "referee/alert") { r, _ ->
            referee(r)
            val t = tournament(r.int("tournament_id").toString())
            val status = r.strOrNull("alert_status")?.trim().orEmpty().ifEmpty { "none" }
            if (status !in setOf("weather", "aborted", "none")) throw ApiError(400, "Unbekannter Hinweis.")
            s.alerts[t.id] = status
            msg(if (status == "none") "Hinweis aufgehoben." else "Hinweis gesendet.", "alert_status" to status)
        }
        on("POST", "referee/message") { r, _ ->
            referee(r)
            val t = tournament(r.int("tournament_id").toString())
            val target = r.str("player_id").trim()
            val pid = if (target == "all") null else player(t, target.toIntOrNull() ?: 0).id
            val m = Message(s.messages.size + 1, t.id, pid, r.str("message").trim())
            s.messages += m
            msg("Nachricht gesendet.", "message_id" to m.id)
        }
    }
}
