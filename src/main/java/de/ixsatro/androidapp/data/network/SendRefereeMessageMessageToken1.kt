package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsMessageResponse

/** Envelope `data` as the message result. */
class SendRefereeMessageMessageToken1 : TypeToken<GlsEnvelope<GlsMessageResponse>>()
