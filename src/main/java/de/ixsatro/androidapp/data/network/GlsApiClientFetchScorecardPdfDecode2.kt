/*
 * A second TypeToken for GlsEnvelope<GlsPdfResponse>; the anonymous subclass lets Gson see the
 * type argument.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPdfResponse

val scorecardPdfTt2 = object : TypeToken<GlsEnvelope<GlsPdfResponse>>() {}
