/*
 * Captures the parameterized GlsEnvelope<GlsPdfResponse> type so Gson can deserialize the PDF
 * response payload into its declared class.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPdfResponse

class FetchMatchplayScorecardPdfDecode2 :
        TypeToken<GlsEnvelope<GlsPdfResponse>>()
