/*
 * Holds the server's score details for a sync conflict, read by Gson from snake_case keys; every
 * field may be null.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsSyncConflictData(
    @SerializedName("server_strokes") val serverStrokes: Int?,
    @SerializedName("server_updated_at") val serverUpdatedAt: String?,
    @SerializedName("server_entered_by_name") val serverEnteredByName: String?
)
