package de.ixsatro.androidapp.ui.referee

import de.ixsatro.androidapp.data.model.GlsRefereeRow

/**
 * Returns a row's playerId, typed Any so it can serve as a lazy list row key.
 */
internal object RefereeRowKey : (GlsRefereeRow) -> Any {
    override fun invoke(row: GlsRefereeRow) = row.playerId
}
