/*
 * Keeps the user's favorite books for two content types, with a per-type book list and a set of
 * favorite ids that is saved to a private file. Adds and removes change local state first, then
 * call the playlist API and undo the local change if the call fails or reports no success. Each
 * local change goes through emitChange, which reapplies the current search, emits a snapshot of
 * the list and saves the cache. Paging details from fetches go out on a separate updates flow.
 * Losing authorization triggers reloadBooks, which also clears the id set.
 */
package com.zenvivex.mirelia.infrastructure.mybooks

import android.content.Context
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.PagedPlaylistResponse
import com.zenvivex.mirelia.infrastructure.models.User
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import network.NetworkHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.InputStreamReader

class FavoritesDataSource(
    user: User,
    private val networkHelper: NetworkHelper,
    private val apiInterface: ApiInterface,
    context: Context
) :
    MyBooksDataSource(context, user) {
    /**
     * Backs isFavorite; filled from cached lists, the id file, fetches and syncs, and cleared on
     * reload and before each sync.
     */
    private val favoriteIds = mutableSetOf<Int>()

    override val cachePrefix: String
        get() = "favorites"

    /**
     * Holds the id set as a JSON array; written by saveCache and read back in emitLists.
     */
    private val cacheFileName = "ids.json"

    init {
        scope.launch {
            loadCache()
        }

        // Drops the favorites as soon as the user is no longer authorized
        scope.launch {
            user.authorizedFlow().collect {
                if (!it) {
                    reloadBooks()
                }
            }
        }
    }

    private suspend fun addLocally(book: Book) {
        val list = getBooksList(book.productType)
        // Index 0 puts a new favorite at the top of its list.
        list.add(0, book)
        favoriteIds.add(book.id)
        emitChange(book.productType, list)
    }

    private suspend fun removeLocally(book: Book) {
        val list = getBooksList(book.productType)
        list.remove(book)
        favoriteIds.remove(book.id)
        emitChange(book.productType, list)
    }

    private suspend fun emitChange(productType: ContentType, list: List<Book>) {
        applySearch(this.searchQuery)
        // A copy is emitted, so collectors never see later edits to the live list.
        mutableEvents.emit(Pair(productType, list.toList()))
        saveCache()
    }

    suspend fun fetchFavorites(
        productType: ContentType,
        reset: Int,
        page: Int
    ): PagedPlaylistResponse? {
        if (!user.isAuthorized() || !networkHelper.isNetworkAvailable(false)) {
            return null
        }

        val list = getBooksList(productType)
        // A reset of 0 starts over before the request; any other value appends this page to what
        // is already loaded.
        if (reset == 0) {
            list.clear()
        }

        val response = apiInterface.getPlaylist(
            "favorites",
            productType.toString(),
            page,
            reset
        )

        response.onSuccess { r ->
            if (r.isSuccessful()) {
                val newBooks = r.getBooks()
                if (newBooks != null) {
                    list.addAll(newBooks)
                    ViewUtils.filterBooks(list, list)
                    saveCache()
                    favoriteIds.addAll(newBooks.map { it.id })
                }
            }
            val pagination = r.getPaging()
            if (pagination != null) {
                mutableUpdates.emit(
                    FavoritesPage(
                        pagination.getPage(),
                        pagination.getTotal(),
                        productType
                    )
                )
            }
        }
        // Runs even when the request failed, so collectors still get the current list, which is
        // empty after a failed reset of 0.
        emitChange(productType, list)
        // Null when the request failed, just as for a signed-out user or no network.
        return response.getOrNull()
    }

    suspend fun removeFavorite(book: Book) {
        if (!networkHelper.isNetworkAvailable(false)) {
            return
        }
        // The book leaves the local list before the authorization check, so for a signed-out user
        // the removal is only local.
        removeLocally(book)

        if (!user.isAuthorized()) {
            return
        }

        apiInterface.removeFromPlaylist(book.id, "favorites").onSuccess { response ->
            if (response.isSuccessful()) {
                emitChange(book.productType, getBooksList(book.productType))
            } else {
                // Undoing a removal re-adds the book at index 0, not at its former position.
                addLocally(book)
            }
        }.onFailure { addLocally(book) }
    }

    suspend fun syncFavoriteIds(productType: ContentType) {
        if (!user.isAuthorized() || !networkHelper.isNetworkAvailable(false)) {
            return
        }
        // Ids are cleared before refilling; if a type's request fails, its ids stay missing until
        // a later add, fetch or cache load.
        favoriteIds.clear()

        for (type in listOf(ContentType.EBOOKS, ContentType.AUDIOBOOKS)) {
            val list = getBooksList(type)

            apiInterface.getPlaylistIds("favorites", type.toString()).onSuccess { response ->
                if (response.isSuccessful()) {
                    response.getIds()?.let {
                        favoriteIds.addAll(it)
                    }
                }
            }
            // Emitted for each type even when the id request failed, so observers re-query
            // isFavorite.
            mutableEvents.emit(Pair(type, list.toList()))
        }
    }

    // Collects the ids of the cached books and of the saved id file
    override suspend fun emitLists() {
        for (list in listOf(ebooks, audiobooks)) {
            // Locks each list while reading its ids.
            synchronized(list) {
                favoriteIds.addAll(list.map { it.id })
            }
        }
        val cachedIds: Set<Int>? = try {
            InputStreamReader(context.openFileInput(cacheFileName)).use { reader ->
                BufferedReader(reader).use { buffer ->
                    val listType = object : TypeToken<Set<Int>>() {}.type
                    Gson().fromJson<Set<Int>?>(
                        buffer,
                        listType
                    )
                }
            }
        } catch (ex: Throwable) {
            // A missing or unreadable file gives null, leaving only the ids from the cached lists.
            null
        }
        if (cachedIds != null) {
            favoriteIds.addAll(cachedIds)
        }
        super.emitLists()
    }

    override suspend fun saveCache() {
        super.saveCache()
        // The id set is copied before the write; write errors are swallowed by runCatching.
        val x = favoriteIds.toSet()
        kotlin.runCatching {
            val json = Gson().toJson(x)
            context.openFileOutput(
                cacheFileName,
                Context.MODE_PRIVATE
            ).use { it.write(json.toByteArray()) }
        }
    }

    override suspend fun reloadBooks() {
        favoriteIds.clear()
        super.reloadBooks()
    }

    suspend fun addFavorite(book: Book) {
        if (!networkHelper.isNetworkAvailable(false)) {
            return
        }
        if (!user.isAuthorized()) {
            // A result of 0 retries the add once; null or any other result drops it.
            user.requestAuthorization("add_favorite", null)?.let {
                if (it == 0) {
                    addFavorite(book)
                }
            }
            return
        }
        addLocally(book)

        apiInterface.addToPlaylist(book.id, "favorites", "").onSuccess { response ->
            if (!response.isSuccessful()) {
                removeLocally(book)
            }
        }.onFailure { removeLocally(book) }
    }

    fun isFavorite(book: Book): Boolean {
        return favoriteIds.contains(book.id)
    }

    data class FavoritesPage(
        val page: Int,
        val total: Int,
        val productType: ContentType
    )

    /**
     * Has no replay or buffer, so a page emitted while nothing collects is lost.
     */
    private val mutableUpdates =
        MutableSharedFlow<FavoritesPage>()
    val updates =
        mutableUpdates.asSharedFlow()
}
