/*
 * Reads items at the index and returns contentType for that value.
 */
package de.ixsatro.androidapp.ui.dashboard

class ItemContentTypeSelector(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
