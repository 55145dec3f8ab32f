/*
 * Anonymous TypeToken subclass that keeps GlsEnvelope<GlsSyncStatusTeam> as a full generic type
 * for Gson decoding.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncStatusTeam

val syncMpTt = object :
    TypeToken<GlsEnvelope<GlsSyncStatusTeam>>() {}
