/*
 * Holds the server-side values given for a sync conflict: the result, the update time and the name
 * of whoever entered it, all three nullable.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsMatchSyncConflictData(
    @SerializedName("server_result")           val serverResult: String?,
    @SerializedName("server_updated_at")       val serverUpdatedAt: String?,
    @SerializedName("server_entered_by_name")  val serverEnteredByName: String?
)
