/*
 * Wraps contentType into an index lookup that applies it to items[index].
 */
package de.ixsatro.androidapp.ui.captain

fun CaptainHomeScreenItemContentType(contentType: (Any?) -> Any?, items: List<Any>): (Int) -> Any? {
    return { index: Int -> items[index].let(contentType) }
}
