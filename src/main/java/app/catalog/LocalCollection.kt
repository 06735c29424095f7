/*
 * Tracks books stored on the device in separate ebook and audiobook lists, with local.json as the
 * cache name. Reads keep only books whose download state is 2. Edits change a list, cancel
 * downloads where needed, call startSync, and then emit the new list on updates. Cancelling a
 * download sends an in-process cancel broadcast and then calls delete on the book.
 */
package app.catalog

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.billing.distinctInPlace
import app.billing.PreferenceStore
import app.billing.ContentType
import app.bookmark.ProgressSyncManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import kotlinx.coroutines.launch

class LocalCollection(
    private val booksManager: ProgressSyncManager,
    private val prefUtils: PreferenceStore,
    context: Context,
    user: User
) : ProductCatalog(context, user) {
    private val fileName = "local.json"

    init {
        scope.launch { setCollection() }
        scope.launch { loadCache() }
    }

    override val cacheName: String
        get() = fileName

    /**
     * Matching books are copied into a new list while the source list's lock is held, so callers
     * get a separate snapshot.
     */
    override fun getProducts(productType: ContentType): List<Book> {
        val products = super.getProducts(productType)
        val result = ArrayList<Book>()
        synchronized(products) {
            for (book in products) {
                if (book.getDownloadState(context, booksManager, prefUtils) == 2) {
                    result.add(book)
                }
            }
        }
        return result
    }

    suspend fun moveToEnd(book: Book) {
        val books = getItems(book.catalogType)

        // Removing first moves a book that is present to the tail, and a book that is absent is
        // simply appended.
        books.remove(book)
        books.add(book)

        startSync()
        updates.emit(book.catalogType to books.toList())
    }

    /**
     * Each book is appended to its type's list, other types are ignored, and the flags let only
     * the changed lists emit. For [E1, A1, E2] both lists emit, while for ebooks alone only EBOOKS
     * emits. The emitted lists come from getFiltered after applySearch with the current query,
     * unlike the other edits.
     */
    suspend fun splitByProductType(books: ArrayList<Book>) {
        var updatedEbooks = false
        var updatedAudiobooks = false

        for (book in books) {
            if (book.catalogType == ContentType.EBOOKS) {
                ebooks.add(book)
                updatedEbooks = true
            } else if (book.catalogType == ContentType.AUDIOBOOKS) {
                audiobooks.add(book)
                updatedAudiobooks = true
            }
        }

        ebooks.distinctInPlace(ebooks)
        audiobooks.distinctInPlace(audiobooks)

        startSync()

        applySearch(query = query)

        if (updatedEbooks) {
            updates.emit(ContentType.EBOOKS to getFiltered(ContentType.EBOOKS).toList())
        }
        if (updatedAudiobooks) {
            updates.emit(ContentType.AUDIOBOOKS to getFiltered(ContentType.AUDIOBOOKS).toList())
        }
    }

    fun cancelDownload(book: Book) {
        // The intent goes through LocalBroadcastManager, so only receivers in this process get it.
        val downloadIntent = Intent("dlmgr.cancel").apply {
            putExtra("dlmgr.bookid", book.id)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent)
        book.delete(context, booksManager, prefUtils)
    }

    suspend fun cancelAllDownloads() {
        // Each list's lock is held while its books are cancelled, and reload and startSync run
        // only after both loops finish.
        synchronized(ebooks) {
            for (book in ebooks) {
                cancelDownload(book)
            }
        }
        synchronized(audiobooks) {
            for (book in audiobooks) {
                cancelDownload(book)
            }
        }

        reload()
        startSync()
    }

    suspend fun removeBook(book: Book) {
        val items = getItems(book.catalogType)
        items.remove(book)

        cancelDownload(book)
        startSync()

        updates.emit(book.catalogType to items.toList())
    }
}
