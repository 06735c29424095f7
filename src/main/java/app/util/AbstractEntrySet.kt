/*
 * Base for an entry-set view: contains and remove reject anything that is not a Map.Entry and pass
 * entries to containsEntry and removeEntry.
 */
package app.util

import kotlin.collections.AbstractMutableSet as h_2

abstract class AbstractEntrySet: h_2<Any?>() {

    abstract fun containsEntry(entry: Map.Entry<*, *>): Boolean

    open fun removeEntry(entry: Map.Entry<*, *>): Boolean {
        return super.remove(entry)
    }

    final override fun contains(element: Any?): Boolean {
        return element is Map.Entry<*, *> && containsEntry(element)
    }

    final override fun remove(element: Any?): Boolean {
        return element is Map.Entry<*, *> && removeEntry(element)
    }
}
