/*
 * Keeps GlsEnvelope<GlsMatchHoleDetail> reified for Gson, so the payload deserializes as
 * GlsMatchHoleDetail despite Java's type erasure.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken

import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMatchHoleDetail

class FetchMatchHoleDetailDecode1 :
    TypeToken<GlsEnvelope<GlsMatchHoleDetail>>()
