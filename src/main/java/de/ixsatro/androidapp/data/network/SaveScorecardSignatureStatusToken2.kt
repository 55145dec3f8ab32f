package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSignatureStatus

/** Envelope `data` as the signature status. */
class SaveScorecardSignatureStatusToken2 : TypeToken<GlsEnvelope<GlsSignatureStatus>>()
