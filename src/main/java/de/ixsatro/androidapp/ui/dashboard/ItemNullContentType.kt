package de.ixsatro.androidapp.ui.dashboard

/**
 * Content type selector that gives every item a null content type.
 */
object ItemNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
