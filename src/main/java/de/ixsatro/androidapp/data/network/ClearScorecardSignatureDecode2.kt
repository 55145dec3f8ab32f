/*
 * Captures the generic type GlsEnvelope<GlsSignatureStatus> so Gson knows which payload class to
 * build while deserializing the envelope.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSignatureStatus

class ClearScorecardSignatureDecode2 :
        TypeToken<GlsEnvelope<GlsSignatureStatus>>()
