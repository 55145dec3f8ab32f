/*
 * Turns key into an index lookup over items, and a null key gives null.
 */
package de.ixsatro.androidapp.ui.captain

fun CaptainHomeScreenItemKey(key: ((Any?) -> Any)?, items: List<Any>): ((Int) -> Any)? {
    return if (key != null)
        { index: Int ->
            items[index].let(key)
        }
    else {
        null
    }
}
