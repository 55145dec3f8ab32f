/*
 * Converts a list index into an item key by applying the wrapped key function to that match row.
 */
package de.ixsatro.androidapp.ui.dashboard

import de.ixsatro.androidapp.data.model.GlsMatchRow

private class MatchKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<GlsMatchRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
