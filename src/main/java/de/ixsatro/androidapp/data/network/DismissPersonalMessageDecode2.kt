/*
 * Holds the parameterized GlsEnvelope<GlsMessageResponse> type, letting Gson decode the payload
 * into its declared class instead of generic maps.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

class DismissPersonalMessageDecode2 :
        TypeToken<GlsEnvelope<GlsMessageResponse>>()
