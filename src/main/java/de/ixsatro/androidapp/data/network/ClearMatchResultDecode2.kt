/*
 * Keeps GlsEnvelope<GlsMessageResponse> reified for Gson, so the payload is built as
 * GlsMessageResponse and not as generic maps.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class ClearMatchResultDecode2 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
