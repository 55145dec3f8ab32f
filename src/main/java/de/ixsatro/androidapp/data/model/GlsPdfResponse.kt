/*
 * Wraps the JSON field pdf_base64 as a single string.
 */
package de.ixsatro.androidapp.data.model

import com.google.gson.annotations.SerializedName

data class GlsPdfResponse(
    @SerializedName("pdf_base64")
    val pdfBase64: String
)
