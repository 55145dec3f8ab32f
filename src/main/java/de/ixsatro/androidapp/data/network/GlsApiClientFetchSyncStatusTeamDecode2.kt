/*
 * A further TypeToken for GlsEnvelope<GlsSyncStatusTeam>; the anonymous subclass keeps its generic
 * argument despite erasure.
 */
package de.ixsatro.androidapp.data.network

import com.google.gson.reflect.TypeToken
import de.ixsatro.androidapp.data.model.GlsEnvelope
import de.ixsatro.androidapp.data.model.GlsSyncStatusTeam

val syncTaTt2 = object :
    TypeToken<GlsEnvelope<GlsSyncStatusTeam>>() {}
