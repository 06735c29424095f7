package app.extras

/**
 * Simple data container for [Extras]
 *
 * Instance of this class can be mutated by using [set]
 */
class MutableExtras(initialExtras: Extras = Extras.EmptyExtras) : Extras() {
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T : Any> get(key: ExtrasKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    operator fun <T : Any> set(key: ExtrasKey<T>, t: T?) {
        map[key] = t
    }
}
