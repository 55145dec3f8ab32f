/*
 * Gson type token keeping GlsEnvelope<GlsMessageResponse> intact, so the envelope's payload
 * deserializes as GlsMessageResponse despite type erasure.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class DismissPersonalMessageDecode1 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
