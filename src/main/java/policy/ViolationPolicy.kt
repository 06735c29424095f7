/*
 * Holds a flag set and a mutable, insertion-ordered copy of the allowed-violations map, with a
 * shared DEFAULT that has both empty.
 */
package policy

import java.util.LinkedHashMap

class ViolationPolicy(
    @JvmField val flags: Set<*>,
    allowedViolations: Map<*, *>,
) {
    @JvmField
    val pendingViolations: LinkedHashMap<Any?, Any?> = LinkedHashMap()

    /**
     * Copies entries one by one, so later changes to pendingViolations leave the given map
     * untouched.
     */
    init {
        for ((key, value) in allowedViolations) {
            pendingViolations[key] = value
        }
    }

    companion object {
        @JvmField
        val DEFAULT = ViolationPolicy(
            flags = emptySet<Any>(),
            allowedViolations = emptyMap<Any, Any>(),
        )
    }
}
