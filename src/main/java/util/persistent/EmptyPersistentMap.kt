/*
 * End of every map chain: lookups find nothing and toString prints {}.
 */
package util.persistent

import kotlin.jvm.internal.ClassReference as h_2

object EmptyPersistentMap : PersistentMap() {

    override fun get(key: h_2): Any? {
        return null
    }

    /**
     * Putting null returns this same instance.
     */
    override fun put(key: h_2, value: Any?): PersistentMap {
        if (value != null) {
            return PersistentMapNode(key, value, this)
        }
        return this
    }

    override fun toString(): String {
        return "{}"
    }
}
