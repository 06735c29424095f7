/*
 * A PageEntry that keeps a fixed key and returns it from getKey.
 */
package app.paging

class KeyedPage(i: Int, key: Any) : PageEntry(i) {
    @JvmField
    val key: Any

    init {
        this.key = key
    }

    override fun getKey(): Any {
        return key
    }
}
