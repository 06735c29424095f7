/*
 * Tracks the user's favorite books as an ordered id set plus the per-type book lists inherited
 * from ProductCatalog. Adding and removing change local state first, then call the "favorites"
 * playlist API and undo the change if the call fails or the response reports no success. The ids
 * are written to a private JSON file on every sync and merged back in emitAll. Paged fetches
 * rebuild the lists and publish paging info through favoritesFlow.
 */
package app.catalog

import android.content.Context
import app.billing.ContentType
import app.billing.distinctInPlace
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.PagedPlaylistResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import network.NetworkMonitor
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class FavoritesDataSource(user: User, private val networkHelper: NetworkMonitor, val apiInterface: ApiInterface, context: Context) : ProductCatalog(context, user) {
    val favoritesFlow: SharedFlow<FavoritesPage>
    private val eventFlow: MutableSharedFlow<FavoritesPage> = MutableSharedFlow()
    override val cacheName = "favorites"
    private val cacheFileName = "ids.json"
    /**
     * Insertion-ordered ids filled from the loaded lists, the cache file and the server;
     * syncFavorites clears and refills it.
     */
    val bookIds: LinkedHashSet<Int> =
        LinkedHashSet() // ids of favorite books

    /** The favorite ids, as the favorite button reads them. */
    val favoriteIds: Set<Int> get() = bookIds

    /** The favorite button's tap: removes a favorite book, adds any other. */
    suspend fun switchFavorite(book: Book) = if (bookIds.contains(book.id)) removeFavorite(book) else addFavorite(book)

    /**
     * Syncs once at start, then again on each value that authorizedState emits.
     */
    init {
        favoritesFlow = eventFlow.asSharedFlow()
        scope.launch {
            syncFavorites(ContentType.AUDIOBOOKS)
        }
        scope.launch {
            user.authorizedState.collect {
                syncFavorites(ContentType.AUDIOBOOKS)
            }
        }
    }

    /**
     * Merges ids from both lists, then from the cache file. For example, lists holding ids 3 and 5
     * and a cache of [5, 9] give {3, 5, 9}. Any error while opening or parsing the cache is
     * swallowed, so super.emitAll still runs.
     */
    override suspend fun emitAll() {
        val allItems = listOf(ebooks, audiobooks)
        allItems.forEach { list ->
            synchronized(list) { this@FavoritesDataSource.bookIds.addAll(list.map { it.id }) }
        }
        var cache: Set<Int>? = null
        try {
            InputStreamReader(context.openFileInput(cacheFileName)).use { reader ->
                BufferedReader(reader).use { bufferedReader ->
                    val listType = object : TypeToken<Set<Int>>() {}.type
                    try {
                        cache = Gson().fromJson<Set<Int>>(bufferedReader, listType)
                    } catch (e: JsonIOException) {
                        // unreadable cache is ignored
                    }
                }
            }
        } catch (e: Throwable) {
            // missing or broken cache is ignored
        }
        cache?.let { this@FavoritesDataSource.bookIds.addAll(it) }
        super.emitAll()
    }

    override suspend fun startSync() {
        super.startSync()
        // Serializes a copy, so later changes to bookIds during the write don't affect it;
        // MODE_PRIVATE replaces the previous file contents.
        val set = bookIds.toSet()
        runCatching {
            Gson().toJson(set)?.let { json ->
                try {
                    context.openFileOutput(cacheFileName, Context.MODE_PRIVATE).use {
                        it.write(
                            json.toByteArray()
                        )
                    }
                } catch (e: IOException) {
                    // failing to write the cache is ignored
                }
            }
        }
    }

    /**
     * Returns quietly when offline. Without a token it requests a new user and retries only when
     * that call returns 0; the retry checks the token again.
     */
    suspend fun addFavorite(book: Book) {
        if (!networkHelper.refreshConnectivity(false)) return
        if (!user.prefUtils.hasAccessToken) {
            val created = user.requestNewUser("add_favorite", null)
            if (created != 0) {
                return
            }
            addFavorite(book)
            return
        }
        // The book is shown at once and taken out again if the request fails or the response is
        // not a success.
        addBook(book)
        apiInterface.addToPlaylist(book.id, "favorites", "").let {
            when {
                it.isSuccess -> if (!it.getOrThrow().isSuccess()) {
                    removeBook(book)
                }
                it.isFailure -> removeBook(book)
            }
        }
    }

    /**
     * Reapplies the current search, publishes a copy of the list, then persists the ids through
     * startSync.
     */
    suspend fun emit(type: ContentType, list: List<Book>) {
        applySearch(query)
        updates.emit(type to list.toList())
        startSync()
    }

    suspend fun removeBook(book: Book) {
        val list = getItems(book.catalogType)
        list.remove(book)
        bookIds.remove(book.id)
        emit(book.catalogType, list)
    }

    /**
     * Returns null without a token or connection. Page 0 clears the list, so a first page replaces
     * the old contents, while later pages append and are de-duplicated.
     */
    suspend fun fetchPlaylistPage(type: ContentType, page: Int, pageLimit: Int): PagedPlaylistResponse? {
        if (!user.prefUtils.hasAccessToken || !networkHelper.refreshConnectivity(false)) {
            return null
        }
        val list = getItems(type)
        if (page == 0) {
            list.clear()
        }
        return apiInterface.getPagedPlaylist("favorites", type.toString(), pageLimit, page)
            .onSuccess {
                val success = it?.takeIf { response -> response.isSuccess() }
                val books = success?.books
                if (success != null && books != null) {
                    list.addAll(books)
                    list.distinctInPlace(list)
                    // The file written here does not yet include this page's ids; the emit call
                    // below runs startSync again after they are added.
                    this.startSync()
                    this.bookIds.addAll(books.map { book -> book.id })
                }
                val pagingInfo = it?.paging
                // Paging info is emitted whenever the response carries it, even if the response is
                // not a success.
                if (pagingInfo != null) {
                    eventFlow.emit(FavoritesPage(pagingInfo.page, pagingInfo.countAll, type))
                }
                emit(type, list)
            }.onFailure {
                // On failure the list is still published, even if page 0 has just emptied it.
                emit(type, list)
            }.getOrNull()
    }

    suspend fun addBook(book: Book) {
        val list = getItems(book.catalogType)
        list.add(0, book)
        bookIds.add(book.id)
        emit(book.catalogType, list)
    }

    /**
     * The local removal happens before the token check, so without a token the removal stays local
     * only.
     */
    suspend fun removeFavorite(book: Book) {
        if (!networkHelper.refreshConnectivity(false)) return
        removeBook(book)
        if (!user.prefUtils.hasAccessToken) {
            return
        }
        apiInterface.removeFromPlaylist(book.id, "favorites").let {
            when {
                it.isSuccess -> if (it.getOrThrow().isSuccess()) {
                    emit(book.catalogType, getItems(book.catalogType))
                } else {
                    // The restore goes through addBook, so the book returns at the front of its
                    // list, not at its earlier position.
                    addBook(book)
                }
                it.isFailure -> addBook(book)
            }
        }
    }

    suspend fun syncFavorites(type: ContentType) {
        if (!user.prefUtils.hasAccessToken) {
            return
        }
        if (!networkHelper.refreshConnectivity(false)) {
            return
        }
        // On failure or an unsuccessful response, previous ids are restored per type. For example,
        // with previous {1, 2}, ebooks returning [3] and audiobooks failing, the result is {3, 1,
        // 2}. Only ids change here; the lists are re-published unchanged.
        val previousIds = bookIds.toSet()
        bookIds.clear()
        listOf(ContentType.EBOOKS, ContentType.AUDIOBOOKS).forEach { contentType ->
            val list = getItems(contentType)
            apiInterface.getPlaylistFavorites("favorites", contentType.toString())
                .onSuccess {
                    val ids = it.takeIf { response -> response.isSuccess() }?.getIds()
                    if (ids != null) {
                        bookIds.addAll(ids)
                    } else {
                        bookIds.addAll(previousIds)
                    }
                    updates.emit(contentType to list.toList())
                }.onFailure {
                    bookIds.addAll(previousIds)
                    updates.emit(contentType to list.toList())
                }
        }
    }
}
