/*
 * Type token keeping GlsEnvelope<GlsMessageResponse> reified, so Gson decodes the envelope's
 * payload as GlsMessageResponse despite type erasure.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ClearScrambleScoreDecode1 :
    TypeToken<GlsEnvelope<GlsMessageResponse>>()
