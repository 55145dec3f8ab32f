/*
 * Gson type token that keeps GlsEnvelope<GlsPdfResponse> intact at runtime, so the envelope's
 * payload decodes into GlsPdfResponse.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPdfResponse

class FetchMatchplayScorecardPdfDecode1 :
    TypeToken<GlsEnvelope<GlsPdfResponse>>()
