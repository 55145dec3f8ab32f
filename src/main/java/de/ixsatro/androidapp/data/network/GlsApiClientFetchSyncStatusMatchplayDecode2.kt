/*
 * Another TypeToken for GlsEnvelope<GlsSyncStatusTeam>; subclassing keeps the type argument that
 * Gson needs at runtime.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncStatusTeam

val syncMpTt2 = object :
    TypeToken<GlsEnvelope<GlsSyncStatusTeam>>() {}
