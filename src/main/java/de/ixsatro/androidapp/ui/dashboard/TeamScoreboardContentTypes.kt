/*
 * Turns a per-row content-type function into an index-based one by looking up each index in items.
 */
package de.ixsatro.androidapp.ui.dashboard

import de.ixsatro.androidapp.data.model.GlsEventMatchRow

class TeamScoreboardContentTypes(
    private val contentType: (GlsEventMatchRow) -> Any?,
    private val items: List<GlsEventMatchRow>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
