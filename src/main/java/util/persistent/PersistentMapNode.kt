/*
 * One entry of an immutable linked chain, where each put builds new nodes and leaves the existing
 * ones untouched.
 */
package util.persistent

import kotlin.jvm.internal.ClassReference as h_2
import kotlin.jvm.internal.ClassReference as ContextKey

class PersistentMapNode(
    val key: ContextKey,
    val value: Any,
    val next: PersistentMap
) : PersistentMap() {

    override fun get(key: h_2): Any? {
        return if (key == this.key) {
            // The value is cast to the key's Java class, so a value of another type throws
            // ClassCastException.
            key.jClass.cast(value)
        } else next.get(key)
    }

    /**
     * Example: putting B on a chain holding only A returns B in front of the unchanged A node;
     * putting A again replaces it, and putting null for A returns just the rest of the chain.
     */
    override fun put(key: h_2, value: Any?): PersistentMap {
        val currentKey = this.key
        var persistentMap: PersistentMap = next
        if (key != currentKey) {
            // Drop any older entry for the key further down the chain
            val put = persistentMap.put(key, null)
            persistentMap = if (put == persistentMap) {
                this
            } else {
                PersistentMapNode(currentKey, this.value, put)
            }
        }
        return if (value != null) {
            PersistentMapNode(key, value, persistentMap)
        } else persistentMap
    }

    override fun toString(): String {
        // Prints entries oldest first; each key shows once because put removes any older entry for
        // it.
        return generateSequence(this) { it.next as? PersistentMapNode }
            .toList()
            .reversed()
            .joinToString(prefix = "{", postfix = "}") { "${it.key}=${it.value}" }
    }
}
