// Stand-in for the club's tournament server (the WordPress plugin's REST API "gls/v1"), for local runs and tests.
// This file: the seed model read from stubs/club.json, the in-memory state and everything derived from it.
package stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.io.File
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.roundToInt

class Hole(val par: Int, val strokeIndex: Int, val length: Int?)
class Club(val name: String, val courseName: String, val courseRating: Double, val slope: Int, val minutesPerHole: Int, val holes: List<Hole>)
class WpUser(val username: String, val password: String, val displayName: String, val canReferee: Boolean, val canManageTournaments: Boolean)
class Event(val id: Int, val name: String, val format: String)
class Team(val id: Int, val eventId: Int, val name: String, val color: String?, val captainName: String, val captainEmail: String)
class Tournament(
    val id: Int, val name: String, val format: String, val accessToken: String, val eventId: Int?,
    val allowPickup: Boolean, val escorecardEnabled: Boolean, val scoringType: String?,
)
class Group(val id: Int, val tournamentId: Int, val name: String, val teeTime: String, val startHole: Int, val teamCourseHandicap: Int?)
class Player(
    val id: Int, val groupId: Int, var firstName: String, var lastName: String, val code: String,
    val handicapIndex: Double, val teamId: Int?, val side: String?,
) {
    val name: String get() = "$firstName $lastName"
}
class SeedEntry(val playerId: Int, val groupId: Int, val hole: Int, val strokes: Int, val result: String?)
class Seed(
    val club: Club, val wpUsers: List<WpUser>, val events: List<Event>, val teams: List<Team>, val tournaments: List<Tournament>,
    val groups: List<Group>, val players: List<Player>, val scores: List<SeedEntry>?, val scrambleScores: List<SeedEntry>?,
    val matchResults: List<SeedEntry>?,
)

/** A stored score (strokes, picked up) or match result, with when and by whom it was entered. */
class Entry(val strokes: Int, val pickedUp: Boolean, val result: String?, val at: String, val byId: Int, val byName: String)

/** eScorecard progress of one player. */
class Card {
    var marker: Int? = null
    var confirmed = false
    var playerSignature: String? = null
    var markerSignature: String? = null
    var submitted = false
    var ccEmail: String? = null
}

class Session(
    val token: String, val actor: String, val tournamentId: Int?, val playerId: Int?, val teamId: Int?,
    val user: WpUser?, val name: String,
) {
    var forceLogout = false
}

class Message(val id: Int, val tournamentId: Int, val playerId: Int?, val text: String) {
    val dismissedBy = mutableSetOf<Int>()
}

class PushRegistration(val sessionToken: String, val tournamentId: Int, val platform: String)

class Stats(val thru: Int, val gross: Int, val net: Int, val points: Int, val par: Int)

class MatchState(val wonA: Int, val wonB: Int, val halved: Int, val thru: Int, val finished: Boolean, val winner: String?, val text: String)

class ClubStore(seed: Seed) {
    val club = seed.club
    val holeCount get() = club.holes.size
    val wpUsers = seed.wpUsers
    val events = seed.events
    val teams = seed.teams
    val tournaments = seed.tournaments.associateBy { it.id }
    val groups = seed.groups.associateBy { it.id }
    val players = seed.players.associateBy { it.id }

    val scores = HashMap<Pair<Int, Int>, Entry>()          // (player, hole)
    val scrambleScores = HashMap<Pair<Int, Int>, Entry>()  // (group, hole)
    val matchResults = HashMap<Pair<Int, Int>, Entry>()    // (group, hole)
    val locked = mutableSetOf<Int>()
    val alerts = HashMap<Int, String>()
    val warned = mutableSetOf<Int>()
    val cards = HashMap<Int, Card>()
    val sessions = HashMap<String, Session>()
    val messages = mutableListOf<Message>()
    val push = HashMap<String, PushRegistration>()         // device token -> registration

    private var lastMillis = 0L
    private val stampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault())

    init {
        val at = stamp()
        seed.scores.orEmpty().forEach { scores[it.playerId to it.hole] = Entry(it.strokes, false, null, at, it.playerId, "Spielleitung") }
        seed.scrambleScores.orEmpty().forEach { scrambleScores[it.groupId to it.hole] = Entry(it.strokes, false, null, at, 0, "Spielleitung") }
        seed.matchResults.orEmpty().forEach { matchResults[it.groupId to it.hole] = Entry(0, false, it.result, at, 0, "Spielleitung") }
    }

    /** Timestamps are opaque to the app and only compared, so each one is made unique (milliseconds, strictly rising). */
    fun stamp(): String {
        lastMillis = maxOf(System.currentTimeMillis(), lastMillis + 1)
        return stampFormat.format(Instant.ofEpochMilli(lastMillis))
    }

    fun groupsOf(t: Tournament) = groups.values.filter { it.tournamentId == t.id }.sortedBy { it.id }
    fun playersOf(g: Group) = players.values.filter { it.groupId == g.id }.sortedBy { it.id }
    fun playersOf(t: Tournament) = groupsOf(t).flatMap { playersOf(it) }
    fun tournamentOf(p: Player) = tournaments.getValue(groups.getValue(p.groupId).tournamentId)
    fun card(playerId: Int) = cards.getOrPut(playerId) { Card() }

    /** A changed score re-opens a card that is not submitted yet: confirmation and signatures start again. */
    fun reopenCard(playerId: Int) {
        cards[playerId]?.takeIf { !it.submitted }?.run { confirmed = false; playerSignature = null; markerSignature = null }
    }
    fun alert(t: Tournament) = alerts[t.id] ?: "none"
    fun isTeamFormat(t: Tournament) = t.format == "scramble" || t.format == "vierer"

    /** Course handicap from the handicap index, slope and course rating (WHS formula). */
    fun courseHandicap(p: Player): Int =
        (p.handicapIndex * club.slope / 113.0 + (club.courseRating - club.holes.sumOf { it.par })).roundToInt()

    /** Strokes received on a hole by stroke index; a plus handicap gives strokes back on the easiest holes. */
    fun received(ch: Int, hole: Int): Int {
        val si = club.holes[hole - 1].strokeIndex
        val n = holeCount
        return if (ch >= 0) ch / n + (if (si <= ch % n) 1 else 0)
        else -((-ch) / n + (if (si > n - (-ch) % n) 1 else 0))
    }

    /** Strokes counted for a picked-up hole: net double bogey, which gives 0 Stableford points. */
    fun pickUpStrokes(ch: Int, hole: Int) = club.holes[hole - 1].par + received(ch, hole) + 2

    fun playerEntries(p: Player) = (1..holeCount).mapNotNull { h -> scores[p.id to h]?.let { h to it } }.toMap()
    fun scrambleEntries(g: Group) = (1..holeCount).mapNotNull { h -> scrambleScores[g.id to h]?.let { h to it } }.toMap()
    fun matchEntries(g: Group) = (1..holeCount).mapNotNull { h -> matchResults[g.id to h]?.let { h to it } }.toMap()
    fun teamHandicap(g: Group) = g.teamCourseHandicap ?: 0

    fun stats(entries: Map<Int, Entry>, ch: Int): Stats {
        var gross = 0; var net = 0; var points = 0; var par = 0
        entries.forEach { (h, e) ->
            val hp = club.holes[h - 1].par
            val rec = received(ch, h)
            gross += e.strokes; net += e.strokes - rec; par += hp
            if (!e.pickedUp) points += maxOf(0, hp + rec + 2 - e.strokes)
        }
        return Stats(entries.size, gross, net, points, par)
    }

    fun stats(p: Player) = stats(playerEntries(p), courseHandicap(p))
    fun stats(g: Group) = stats(scrambleEntries(g), teamHandicap(g))

    /** Competition positions (ties share a place); entries that have not started get null. */
    fun <T> positions(items: List<T>, started: (T) -> Boolean, key: (T) -> Int): Map<T, Int?> {
        val keys = items.filter(started).map(key)
        return items.associateWith { if (started(it)) 1 + keys.count { k -> k < key(it) } else null }
    }

    fun side(g: Group, side: String) = playersOf(g).filter { it.side == side }
    fun sideName(g: Group, side: String) = side(g, side).joinToString(" / ") { it.name }
    fun teamName(id: Int?) = teams.firstOrNull { it.id == id }?.name

    fun matchState(g: Group): MatchState {
        val res = matchEntries(g).values.map { it.result }
        val a = res.count { it == "a" }; val b = res.count { it == "b" }; val halved = res.count { it == "halved" }
        val thru = res.size; val diff = a - b; val left = holeCount - thru
        val finished = thru > 0 && (abs(diff) > left || left == 0)
        val winner = if (finished && diff != 0) (if (diff > 0) "a" else "b") else null
        val lead = if (diff > 0) side(g, "a") else side(g, "b")
        val leader = lead.joinToString(" / ") { it.lastName }
        val text = when {
            thru == 0 -> "Noch nicht gestartet"
            finished && diff == 0 -> "Geteilt"
            finished && left == 0 -> "$leader gewinnt ${abs(diff)} UP"
            finished -> "$leader gewinnt ${abs(diff)}&$left"
            diff == 0 -> "AS nach $thru"
            else -> "$leader ${abs(diff)} UP nach $thru"
        }
        return MatchState(a, b, halved, thru, finished, winner ?: if (finished) "halved" else null, text)
    }

    /** Order in which a group plays the holes, from its start hole round the course. */
    fun holeOrder(g: Group) = (0 until holeCount).map { (g.startHole - 1 + it) % holeCount + 1 }

    /** Pace of play: by when each hole should be finished, from the tee time. */
    fun deadlines(g: Group): Map<Int, String> {
        val tee = LocalTime.parse(g.teeTime)
        return holeOrder(g).withIndex().associate { (i, h) ->
            h to tee.plusMinutes(((i + 1) * club.minutesPerHole).toLong()).toString()
        }
    }

    /** Holes the group has played: scored by all players, or the team score / match result. */
    fun completedHoles(g: Group): List<Int> {
        val t = tournaments.getValue(g.tournamentId)
        return (1..holeCount).filter { h ->
            when {
                t.format == "matchplay" -> matchResults.containsKey(g.id to h)
                isTeamFormat(t) -> scrambleScores.containsKey(g.id to h)
                else -> playersOf(g).let { ps -> ps.isNotEmpty() && ps.all { scores.containsKey(it.id to h) } }
            }
        }
    }

    fun holesJson() = club.holes.withIndex().associate { (i, h) ->
        "${i + 1}" to mapOf("par" to h.par, "stroke_index" to h.strokeIndex, "length" to h.length)
    }

    companion object {
        val seedGson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()!!
        fun load(file: File) = ClubStore(seedGson.fromJson(file.readText(), Seed::class.java))
    }
}
