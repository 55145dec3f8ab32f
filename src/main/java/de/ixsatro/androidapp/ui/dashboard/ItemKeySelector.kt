/*
 * Returns key of items at the index, so keys follow values.
 */
package de.ixsatro.androidapp.ui.dashboard

class ItemKeySelector(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
