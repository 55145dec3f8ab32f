/*
 * Maps a lazy-list index to a key by applying the key function to that row.
 */
package de.ixsatro.androidapp.ui.dashboard

import de.ixsatro.androidapp.data.model.GlsEventMatchRow

class TeamScoreboardKeys(
    private val key: (GlsEventMatchRow) -> Any,
    private val items: List<GlsEventMatchRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
