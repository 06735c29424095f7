/*
 * Keeps the user's history list for each content type in step with a server playlist. Edits change
 * the local list and emit it on updates before the API call, and a failed call puts the book back
 * in its old place and emits again. Loading needs an access token, and edits need connectivity as
 * well.
 */
package app.catalog

import android.content.Context
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import kotlinx.coroutines.launch
import network.NetworkMonitor

class HistoryCollection(
    user: User,
    private val networkHelper: NetworkMonitor,
    private val apiInterface: ApiInterface,
    context: Context
) : ProductCatalog(context, user) {
    private val listName = "history"

    override val cacheName = listName

    /**
     * Collection setup and cache loading are launched as two separate coroutines.
     */
    init {
        scope.launch { setCollection() }
        scope.launch { loadCache() }
    }

    suspend fun moveToFront(book: Book) {
        if (!networkHelper.refreshConnectivity(false)) return
        if (!user.prefUtils.hasAccessToken) return

        val items = getItems(book.catalogType)

        // The old index lets a failure undo the move: moving C in [A, B, C] gives [C, A, B], and
        // on failure C goes back to index 2, giving [A, B, C].
        val index = items.indexOf(book)
        items.remove(book)
        items.add(0, book)
        updates.emit(book.catalogType to items.toList())

        apiInterface.addToPlaylist(
            id = book.id,
            playlist = listName,
            body = ""
        ).onFailure {
            items.remove(book)
            // A book that was absent before the move stays out of the list after a failure.
            if (index != -1) items.add(index, book)
            updates.emit(book.catalogType to items.toList())
        }
    }

    suspend fun removeFromHistory(book: Book) {
        if (!networkHelper.refreshConnectivity(false)) return
        if (!user.prefUtils.hasAccessToken) return

        val items = getItems(book.catalogType)
        val index = items.indexOf(book)
        items.remove(book)
        updates.emit(book.catalogType to items.toList())

        apiInterface.removeFromPlaylist(
            id = book.id,
            playlist = listName
        ).onFailure {
            if (index != -1) {
                items.add(index, book)
                updates.emit(book.catalogType to items.toList())
            }
        }
    }

    suspend fun loadHistory(productType: ContentType) {
        if (!user.prefUtils.hasAccessToken) return
        val books = getItems(productType)
        val productTypeString = productType.toString()
        // A failed fetch returns without emitting, and a response that does not ask for a replace
        // emits the current list unchanged.
        val resp = apiInterface.getPlaylistProducts(listName, productTypeString).getOrNull() ?: return

        if (resp.shouldReplace()) {
            books.clear()
            // When books is null, the list stays empty after the clear.
            resp.books?.let { books.addAll(it) }
        }

        updates.emit(productType to books.toList())
    }

    /** The history's cached copy of the book (the book page shows it before the server's). */
    suspend fun queryBooks(book: Book): Result<List<Book>> = runCatching {
        val items = getItems(book.catalogType)
        // The filter runs under the list's lock, and any thrown error becomes a failed Result.
        synchronized(items) { items.filter { it.id == book.id } }
    }
}
