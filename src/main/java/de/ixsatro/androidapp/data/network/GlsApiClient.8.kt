package de.ixsatro.androidapp.data.network

import com.google.gson.Gson

import de.ixsatro.androidapp.data.model.GlsApiException
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMatchSyncConflictData
import de.ixsatro.androidapp.data.model.GlsMatchSyncConflictEnvelope
import de.ixsatro.androidapp.data.model.GlsMatchSyncResult
import de.ixsatro.androidapp.data.model.GlsSyncConflictData
import de.ixsatro.androidapp.data.model.GlsSyncConflictEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncLockedEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncResult
import de.ixsatro.androidapp.data.model.GlsSyncStatusTeam
import de.ixsatro.androidapp.data.model.GlsSyncSuccessEnvelope
import de.ixsatro.androidapp.data.model.GlsWordPressError

class GlsApiClient(
    private val gson: Gson = Gson()
) {

    suspend fun syncSaveScrambleScore(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int,
        holeNr: Int,
        strokes: Int,
        expectedUpdatedAt: String?,
        isPickedUp: Boolean
    ): GlsSyncResult {
        val body = mutableMapOf<String, Any>(
            "group_id" to groupId,
            "hole_nr" to holeNr,
            "strokes" to strokes
        )
        // The key is sent only when a timestamp is known, so the first save of a hole carries no
        // expected version.
        expectedUpdatedAt?.let { body["expected_updated_at"] = it }
        // The flag is sent only when true and is otherwise left out of the body.
        if (isPickedUp) body["is_picked_up"] = true

        val response = post(endpoint("tournaments/$tournamentId/sync/scramble-score"), body, bearerToken)
        return decodeSyncResult(response.first, response.second)
    }

    private fun decodeSyncResult(body: String, status: Int): GlsSyncResult {
        // A 409 or 423 is returned as a result, not thrown, so callers can handle it. A conflict
        // body that cannot be parsed still yields Conflict, with all fields null.
        if (status == 409) {
            val envelope = runCatching { gson.fromJson(body, GlsSyncConflictEnvelope::class.java) }.getOrNull()
            return GlsSyncResult.Conflict(envelope?.data ?: GlsSyncConflictData(null, null, null))
        }
        if (status == 423) {
            val envelope = runCatching { gson.fromJson(body, GlsSyncLockedEnvelope::class.java) }.getOrNull()
            return GlsSyncResult.Locked(envelope?.message ?: "Dieses Turnier wurde inzwischen gesperrt.")
        }

        if (status >= 400) {
            runCatching {
                // The anonymous TypeToken subclass keeps the generic argument at runtime, which
                // Gson needs to decode the envelope.
                val envelopeType = object : com.google.gson.reflect.TypeToken<GlsEnvelope<Any>>() {}
                val envelope = gson.fromJson<GlsEnvelope<Any>>(body, envelopeType.type)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        // A 2xx body that cannot be parsed still counts as Success, with a null updatedAt, rather
        // than an error.
        val success = runCatching { gson.fromJson(body, GlsSyncSuccessEnvelope::class.java) }.getOrNull()
        return GlsSyncResult.Success(success?.data?.updatedAt)
    }

    suspend fun fetchSyncStatusMatchplay(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int
    ): GlsSyncStatusTeam {
        val url = "${endpoint("tournaments/$tournamentId/sync/status")}?group_id=$groupId"
        val (body, status) = get(url, bearerToken)
        if (status >= 400) {
            runCatching {
                val envelopeType = object : com.google.gson.reflect.TypeToken<GlsEnvelope<Any>>() {}
                val envelope = gson.fromJson<GlsEnvelope<Any>>(body, envelopeType.type)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            // This is reached only when the envelope has no message. The WordPress error shape is
            // tried next, before the generic fallback.
            runCatching {
                val wordPressError = gson.fromJson(body, GlsWordPressError::class.java)
                wordPressError?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        try {
            val envelopeType = object : com.google.gson.reflect.TypeToken<GlsEnvelope<GlsSyncStatusTeam>>() {}
            val envelope = gson.fromJson<GlsEnvelope<GlsSyncStatusTeam>>(body, envelopeType.type)
            return envelope?.data ?: throw GlsApiException.DecodingError()
        } catch (e: GlsApiException) {
            throw e
        } catch (e: Exception) {
            throw GlsApiException.DecodingError()
        }
    }

    suspend fun syncSaveMatchResult(
        bearerToken: String,
        tournamentId: Int,
        groupId: Int,
        holeNr: Int,
        result: String,
        expectedUpdatedAt: String?
    ): GlsMatchSyncResult {
        val body = mutableMapOf<String, Any>(
            "group_id" to groupId,
            "hole_nr" to holeNr,
            "result" to result
        )
        expectedUpdatedAt?.let { body["expected_updated_at"] = it }

        val response = post(endpoint("tournaments/$tournamentId/sync/match-result"), body, bearerToken)
        return decodeMatchSyncResult(response.first, response.second)
    }

    private fun decodeMatchSyncResult(body: String, status: Int): GlsMatchSyncResult {
        if (status == 409) {
            val envelope = runCatching { gson.fromJson(body, GlsMatchSyncConflictEnvelope::class.java) }.getOrNull()
            return GlsMatchSyncResult.Conflict(envelope?.data ?: GlsMatchSyncConflictData(null, null, null))
        }
        // A locked tournament gets the same fallback message as in decodeSyncResult.
        if (status == 423) {
            val envelope = runCatching { gson.fromJson(body, GlsSyncLockedEnvelope::class.java) }.getOrNull()
            return GlsMatchSyncResult.Locked(envelope?.message ?: "Dieses Turnier wurde inzwischen gesperrt.")
        }

        if (status >= 400) {
            runCatching {
                val envelopeType = object : com.google.gson.reflect.TypeToken<GlsEnvelope<Any>>() {}
                val envelope = gson.fromJson<GlsEnvelope<Any>>(body, envelopeType.type)
                envelope?.message?.let { throw GlsApiException.Server(it) }
            }.onFailure { if (it is GlsApiException) throw it }
            throw GlsApiException.Server("Der Server hat die Anfrage abgelehnt (Code $status).")
        }

        val success = runCatching { gson.fromJson(body, GlsSyncSuccessEnvelope::class.java) }.getOrNull()
        return GlsMatchSyncResult.Success(success?.data?.updatedAt)
    }

}
