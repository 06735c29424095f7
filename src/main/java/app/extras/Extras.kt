package app.extras

/**
 * Typed container of values keyed by [ExtrasKey].
 *
 * The only implementation that can be filled is [MutableExtras].
 */
abstract class Extras {
    /**
     * Values stored in this container, keyed by [ExtrasKey].
     */
    internal val map = mutableMapOf<ExtrasKey<*>, Any?>()

    /**
     * Returns the typed value corresponding to the given [key] or null.
     */
    abstract operator fun <T : Any> get(key: ExtrasKey<T>): T?

    /**
     * [Extras] implementation without data
     */
    object EmptyExtras : Extras() {
        override fun <T : Any> get(key: ExtrasKey<T>): T? = null
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Extras) {
            map == other.map
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    override fun toString(): String {
        return "CreationExtras(extras=$map)"
    }

    companion object Defaults {
        const val NO_FLAGS = 0
    }
}
