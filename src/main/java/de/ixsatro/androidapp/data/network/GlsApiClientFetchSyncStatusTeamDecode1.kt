/*
 * Keeps GlsEnvelope<GlsSyncStatusTeam> as a full runtime type via an anonymous TypeToken subclass
 * for Gson decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncStatusTeam

val syncTaTt = object :
    TypeToken<GlsEnvelope<GlsSyncStatusTeam>>() {}
