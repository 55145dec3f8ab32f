package de.ixsatro.androidapp.offline

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.UUID

/**
 * Persists pending/conflicted score entries as a single JSON file.
 */
object OfflineScoreQueue {

    private val gson = Gson()
    private val lock = Any()
    private var file: File? = null

    fun restore(context: Context) {
        // Only the first call sets the file. Until then, reads return empty and writes are
        // dropped.
        if (file != null) return
        file = File(context.applicationContext.filesDir, "offline-score-queue.json")
    }

    private fun readAll(): List<PendingScoreEntry> {
        synchronized(lock) {
            val f = file ?: return emptyList()
            if (!f.exists()) return emptyList()
            return try {
                val json = f.readText()
                val type = object : TypeToken<List<PendingScoreEntry>>() {}.type
                // Gson may return null for empty JSON. That, or any read or parse failure, reads
                // as an empty queue.
                gson.fromJson<List<PendingScoreEntry>>(json, type) ?: emptyList()
            } catch (_: Exception) {
                emptyList()
            }
        }
    }

    private fun writeAll(entries: List<PendingScoreEntry>) {
        synchronized(lock) {
            val f = file ?: return
            try {
                // Written beside the file and renamed over it, so a write cut short leaves the
                // last complete queue in place.
                val tmp = File(f.path + ".tmp")
                tmp.writeText(gson.toJson(entries))
                tmp.renameTo(f)
            } catch (_: Exception) {
                // Best-effort persistence
            }
        }
    }

    /**
     * Each call reads the whole file. Results keep first-enqueue order because updates replace
     * entries in place.
     */
    fun entries(tournamentId: Int, groupId: Int): List<PendingScoreEntry> =
        readAll().filter { it.tournamentId == tournamentId && it.groupId == groupId }

    /**
     * Reads and parses the whole file on every access.
     */
    val totalCount: Int
        get() = readAll().size

    /**
     * Adds or updates an entry. An entry is identified by
     * (tournamentId, groupId, playerId, holeNr) — for the same key,
     * the new write replaces strokes, match result and pick-up state
     * of the existing entry. Each change reads and writes in one lock section, so concurrent
     * changes from a sync thread are not lost.
     */
    fun enqueue(
        tournamentId: Int,
        groupId: Int,
        playerId: Int?,
        holeNr: Int,
        strokes: Int,
        isTeamFormat: Boolean,
        matchResult: String? = null,
        isMatchplay: Boolean = false,
        isPickedUp: Boolean = false,
        baselineUpdatedAt: String?,
        displayLabel: String
    ) = synchronized(lock) {
        val current = readAll().toMutableList()
        // A null playerId matches only null, so entries without a player share one key per hole.
        val idx = current.indexOfFirst {
            it.tournamentId == tournamentId &&
                it.groupId == groupId &&
                it.playerId == playerId &&
                it.holeNr == holeNr
        }
        if (idx >= 0) {
            // The id, queuedAt, baselineUpdatedAt, format flags and displayLabel keep their
            // first-enqueue values.
            current[idx] = current[idx].copy(
                strokes = strokes,
                matchResult = matchResult,
                isPickedUp = isPickedUp
            )
        } else {
            current.add(
                PendingScoreEntry(
                    id = UUID.randomUUID().toString(),
                    tournamentId = tournamentId,
                    groupId = groupId,
                    playerId = playerId,
                    holeNr = holeNr,
                    strokes = strokes,
                    isTeamFormat = isTeamFormat,
                    matchResult = matchResult,
                    isMatchplay = isMatchplay,
                    isPickedUp = isPickedUp,
                    baselineUpdatedAt = baselineUpdatedAt,
                    queuedAt = System.currentTimeMillis(),
                    displayLabel = displayLabel
                )
            )
        }
        writeAll(current)
    }

    fun remove(id: String) = synchronized(lock) {
        // An unknown id still rewrites the file with the same entries.
        val current = readAll().filter { it.id != id }
        writeAll(current)
    }

    fun updateBaseline(id: String, newBaseline: String?) = synchronized(lock) {
        val current = readAll().toMutableList()
        val idx = current.indexOfFirst { it.id == id }
        // An unknown id leaves the file untouched.
        if (idx < 0) return@synchronized
        current[idx] = current[idx].copy(baselineUpdatedAt = newBaseline)
        writeAll(current)
    }
}
