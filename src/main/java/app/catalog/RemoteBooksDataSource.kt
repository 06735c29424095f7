package app.catalog

import android.content.Context
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import kotlinx.coroutines.launch

/**
 * The server's "listened" playlist: the books the user has started, per content type. My books
 * splits them into current and finished.
 */
class RemoteBooksDataSource(
    user: User,
    private val apiInterface: ApiInterface,
    context: Context
) : ProductCatalog(context, user) {
    private val listName = "listened"

    override val cacheName = listName

    init {
        scope.launch { loadCache() }
    }

    suspend fun fetchAll(productType: ContentType) {
        if (!user.prefUtils.hasAccessToken) return
        val books = getItems(productType)
        val resp = apiInterface.getPlaylistProducts(listName, productType.toString()).getOrNull() ?: return

        // Without the replace flag the cached list is kept as it is but still emitted.
        if (resp.shouldReplace()) {
            books.clear()
            resp.books?.let { books.addAll(it) }
        }

        updates.emit(productType to books.toList())
    }

    /** Drops a book from the list and from the server's playlist; a failed call puts it back. */
    suspend fun removeBook(book: Book) {
        if (!user.prefUtils.hasAccessToken) return
        val items = getItems(book.catalogType)
        val index = items.indexOf(book)
        items.remove(book)
        updates.emit(book.catalogType to items.toList())
        apiInterface.removeFromPlaylist(id = book.id, playlist = listName).onFailure {
            if (index != -1) {
                items.add(index, book)
                updates.emit(book.catalogType to items.toList())
            }
        }
    }

    /** The book as the server has it now, with its formats and chapters. */
    suspend fun getBookChapters(book: Book): Result<Book> =
        apiInterface.getBook(book.id).mapCatching { it.getBook()!! }

    /** Puts the book first in its type's list, once, and sends the list out (the book page's CoroutineBody kind 9). */
    suspend fun addBook(book: Book) {
        val items = getItems(book.catalogType)
        items.remove(book)
        items.add(0, book)
        updates.emit(book.catalogType to items.toList())
    }
}
