/*
 * Looks up the row at a list index and returns whatever content type the wrapped function assigns
 * to it.
 */
package de.ixsatro.androidapp.ui.dashboard

import de.ixsatro.androidapp.data.model.GlsLeaderboardRow

internal class LeaderboardContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<GlsLeaderboardRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
