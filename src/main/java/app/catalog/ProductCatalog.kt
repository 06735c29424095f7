/*
 * Keeps in-memory lists of ebooks and audiobooks, saves them to per-type JSON files in app
 * storage, and publishes (type, snapshot) pairs to collectors through a shared flow. At startup a
 * subclass calls loadCache, which fills the lists from the files and emits them. On a login-state
 * change, reload empties the lists, emits the empty state, and then calls startSync, which
 * re-emits and rewrites both files in the background. applySearch keeps filtered copies that
 * getFiltered returns in place of the full lists.
 */
package app.catalog

import android.content.Context
import app.billing.ContentType
import app.billing.DispatchFunction
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class ProductCatalog(
    protected val context: Context,
    protected val user: User
) {

    /**
     * A SupervisorJob lets one failed launched job fail without cancelling the other jobs in the
     * scope; all of them run on the IO dispatcher.
     */
    protected val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Single calls on these lists are locked, but iterating or copying them is not, which is why
     * the code here copies or scans them inside synchronized(list).
     */
    protected val ebooks: MutableList<Book> = Collections.synchronizedList(mutableListOf())
    protected val audiobooks: MutableList<Book> = Collections.synchronizedList(mutableListOf())

    /**
     * Four replayed values cover two full emitAll rounds for late collectors. With DROP_OLDEST,
     * emit never suspends; once 4 + 2 values are buffered, the oldest is discarded.
     */
    protected val updates = MutableSharedFlow<Pair<ContentType, List<Book>>>(
        replay = 4,
        extraBufferCapacity = 2,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val publicUpdates: SharedFlow<Pair<ContentType, List<Book>>> = updates.asSharedFlow()

    protected var query: String? = null
    /**
     * Null means no active search, and getFiltered then falls back to the full list. These copies
     * are taken once per applySearch and do not follow later changes to the lists.
     */
    private var filteredEbooks: ArrayList<Book>? = null
    private var filteredAudiobooks: ArrayList<Book>? = null

    /**
     * Cache files are named from this value, for example "purchases" gives purchases.ebooks.json
     * and purchases.audiobooks.json.
     */
    abstract val cacheName: String

    /** The (type, books) updates, under the name the view models and the favorite button collect. */
    val changes: SharedFlow<Pair<ContentType, List<Book>>> get() = publicUpdates

    /** Sends the current lists out again, without dropping or syncing them. */
    suspend fun refresh() = emitAll()

    /**
     * Each list is copied under its own lock, so collectors get a fixed snapshot, ebooks before
     * audiobooks.
     */
    open suspend fun emitAll() {
        updates.emit(Pair(ContentType.EBOOKS, synchronized(ebooks) { ebooks.toList() }))
        updates.emit(Pair(ContentType.AUDIOBOOKS, synchronized(audiobooks) { audiobooks.toList() }))
    }

    /**
     * Collectors see both lists empty before startSync is called. startSync only launches its work
     * and returns, so reload does not wait for it.
     */
    open suspend fun reload() {
        ebooks.clear()
        updates.emit(Pair(ContentType.EBOOKS, ebooks.toList()))
        audiobooks.clear()
        updates.emit(Pair(ContentType.AUDIOBOOKS, audiobooks.toList()))
        startSync()
    }

    /**
     * Returns the live list, not a copy, so callers must hold its lock while iterating it.
     */
    open fun getProducts(productType: ContentType): List<Book> = getItems(productType)

    fun findBook(bookId: Int, productType: ContentType): Book? {
        val products = getProducts(productType)
        return synchronized(products) { products.firstOrNull { it.id == bookId } }
    }

    /**
     * ANY throws, as it does in getItems.
     */
    fun getFiltered(productType: ContentType): List<Book> {
        val filtered = when (productType) {
            ContentType.EBOOKS -> filteredEbooks
            ContentType.AUDIOBOOKS -> filteredAudiobooks
            ContentType.ANY -> throw RuntimeException("Unsupported product type: $productType")
        }
        return filtered ?: getProducts(productType)
    }

    fun getItems(productType: ContentType): MutableList<Book> {
        return when (productType) {
            ContentType.EBOOKS -> ebooks
            ContentType.AUDIOBOOKS -> audiobooks
            ContentType.ANY -> throw RuntimeException("Unsupported product type: $productType")
        }
    }

    /**
     * Audiobooks are read first, then ebooks. Read books are appended to whatever the lists
     * already hold. emitAll runs even when both reads fail.
     */
    suspend fun loadCache() {
        val lists = listOf(
            ContentType.AUDIOBOOKS to audiobooks,
            ContentType.EBOOKS to ebooks
        )
        lists.forEach { (productType, _) ->
            val cacheSuffix = when (productType) {
                ContentType.EBOOKS -> "${cacheName}.ebooks.json"
                ContentType.AUDIOBOOKS -> "${cacheName}.audiobooks.json"
                ContentType.ANY -> return@forEach
            }
            // A missing or unreadable cache file simply yields no books
            val books: List<Book>? = runCatching {
                context.openFileInput(cacheSuffix).use { stream ->
                    InputStreamReader(stream).use { reader ->
                        BufferedReader(reader).use {
                            // The anonymous TypeToken keeps the generic List<Book> type at runtime
                            // for Gson.
                            val type = object : TypeToken<List<Book>>() {}.type
                            Gson().fromJson<List<Book>>(it, type)
                        }
                    }
                }
            }.getOrNull()
            books?.forEach {
                when (productType) {
                    ContentType.EBOOKS -> ebooks.add(it)
                    ContentType.AUDIOBOOKS -> audiobooks.add(it)
                    ContentType.ANY -> Unit
                }
            }
        }
        emitAll()
    }

    /** Follows the login state: each change after the first reloads the lists (never returns). */
    suspend fun setCollection() {
        user.authorizedState.drop(1).collect { reload() }
    }

    open suspend fun startSync() {
        scope.launch {
            emitAll()
            // Each type's list is written to the file that loadCache reads; write failures are
            // ignored. Writes run one at a time, so an older snapshot is never written last.
            synchronized(this@ProductCatalog) {
                listOf(ContentType.AUDIOBOOKS to audiobooks, ContentType.EBOOKS to ebooks).forEach { (type, books) ->
                    val cacheFile = if (type == ContentType.EBOOKS) "${cacheName}.ebooks.json" else "${cacheName}.audiobooks.json"
                    // The copy is taken under the list's lock, so a concurrent add cannot
                    // interfere with serialization.
                    val json = Gson().toJson(synchronized(books) { books.toList() })
                    runCatching {
                        // MODE_PRIVATE replaces any earlier contents of the file.
                        context.openFileOutput(cacheFile, Context.MODE_PRIVATE).use { it.write(json.toByteArray(Charsets.UTF_8)) }
                    }
                }
            }
        }
    }

    /**
     * Both filters are cleared first. A null or empty query therefore ends with no filter, and
     * getFiltered returns the full lists. The stored query is lowercased, but the filter is built
     * from the argument exactly as passed.
     */
    fun applySearch(query: String?) {
        this.query = query?.lowercase()
        filteredEbooks = null
        filteredAudiobooks = null
        if (query.isNullOrEmpty()) return
        val filterFunction = DispatchFunction(14, query)
        // If DispatchFunction returns a non-Boolean value, the cast throws ClassCastException.
        val filter = { book: Book -> filterFunction(book) as Boolean }
        // getProducts returns the same list object, so this lock covers the filterTo iteration.
        filteredEbooks = synchronized(ebooks) {
            getProducts(ContentType.EBOOKS).filterTo(arrayListOf(), filter)
        }
        filteredAudiobooks = synchronized(audiobooks) {
            getProducts(ContentType.AUDIOBOOKS).filterTo(arrayListOf(), filter)
        }
    }
}
