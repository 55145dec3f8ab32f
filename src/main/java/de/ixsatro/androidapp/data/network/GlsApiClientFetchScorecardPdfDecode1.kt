/*
 * Keeps GlsEnvelope<GlsPdfResponse> as a full runtime type via an anonymous TypeToken subclass for
 * Gson decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPdfResponse

val scorecardPdfTt = object : TypeToken<GlsEnvelope<GlsPdfResponse>>() {}
