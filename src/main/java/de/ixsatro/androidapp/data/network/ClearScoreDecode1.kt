/*
 * Type token capturing GlsEnvelope<GlsMessageResponse> so Gson keeps the generic payload type
 * while decoding the response.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ClearScoreDecode1 :
    TypeToken<GlsEnvelope<GlsMessageResponse>>()
