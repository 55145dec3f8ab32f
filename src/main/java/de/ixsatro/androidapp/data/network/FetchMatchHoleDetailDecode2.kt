/*
 * Type token capturing GlsEnvelope<GlsMatchHoleDetail>, letting Gson build a typed payload object
 * instead of producing untyped maps.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMatchHoleDetail

class FetchMatchHoleDetailDecode2 :
        TypeToken<GlsEnvelope<GlsMatchHoleDetail>>()
