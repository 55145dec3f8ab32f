package de.ixsatro.androidapp.ui.dashboard

/**
 * Key selector that gives every item a null key.
 */
object ItemNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
