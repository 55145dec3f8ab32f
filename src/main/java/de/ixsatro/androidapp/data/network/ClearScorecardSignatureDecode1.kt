/*
 * Gson type token that keeps GlsEnvelope<GlsSignatureStatus> intact at runtime, so the payload
 * decodes as GlsSignatureStatus and not as a plain map.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSignatureStatus

class ClearScorecardSignatureDecode1 :
    TypeToken<GlsEnvelope<GlsSignatureStatus>>()
