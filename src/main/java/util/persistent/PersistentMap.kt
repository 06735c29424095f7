/*
 * Base of an immutable class-keyed map; put returns a new map.
 */
package util.persistent

import kotlin.jvm.internal.ClassReference as h_2

sealed class PersistentMap {

    abstract fun get(key: h_2): Any?

    abstract fun put(key: h_2, value: Any?): PersistentMap
}
