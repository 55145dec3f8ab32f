/*
 * Looks up the match row at a list index and returns the content type the wrapped function assigns
 * to it.
 */
package de.ixsatro.androidapp.ui.dashboard

import de.ixsatro.androidapp.data.model.GlsMatchRow

internal class MatchContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<GlsMatchRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
