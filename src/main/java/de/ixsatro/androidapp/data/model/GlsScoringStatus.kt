/*
 * Holds the scoring status flags that Gson maps from snake_case JSON keys; only locked is
 * non-nullable.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsScoringStatus(
    val locked: Boolean,
    @SerializedName("alert_status") val alertStatus: String?,
    @SerializedName("force_logout") val forceLogout: Boolean?,
    @SerializedName("personal_message") val personalMessage: GlsPersonalMessage?,
)
