/*
 * Success payload, where Gson maps the snake_case updated_at key into updatedAt, which may be
 * null.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsSyncSuccessData(
    @SerializedName("updated_at") val updatedAt: String?
)
