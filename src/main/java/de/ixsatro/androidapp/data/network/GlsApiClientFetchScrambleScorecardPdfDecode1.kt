/*
 * Keeps GlsEnvelope<GlsPdfResponse> as a full runtime type through an anonymous TypeToken
 * subclass, so Gson can decode it.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPdfResponse

val scrambleScorecardPdfTt = object :
    TypeToken<GlsEnvelope<GlsPdfResponse>>() {}
