/*
 * A further TypeToken for GlsEnvelope<GlsPdfResponse>; subclassing keeps the generic argument that
 * erasure would otherwise remove.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsPdfResponse

val scrambleScorecardPdfTt2 = object :
    TypeToken<GlsEnvelope<GlsPdfResponse>>() {}
