package app.reader

import app.bookmark.ApiRequestJob2
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.EpubTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * The reader's background steps, run by ReaderFragment and its bridge. Each step goes through the
 * reader's own jobs (ReaderDataLambda, ReaderEndedLambda, ApiRequestJob2, the setup coroutines).
 */
object ReaderTasks {
    /** Refreshes the book from the server, then fetches a newer engine when one is published. */
    suspend fun prepareBook(reader: ReaderFragment, book: Book) = coroutineScope {
        ReaderDataLambda(2, reader, book).invoke(this)
        reader.fetchReaderManifest()
    }

    /** Pulls the book's reading progress from the server into the local store. */
    suspend fun restoreProgress(reader: ReaderFragment, book: Book) {
        reader.booksManager.refreshProgress(book.id)
    }

    /** Loads the engine page; ReaderWebViewClient starts the engine once the page has loaded. */
    fun insertCode(reader: ReaderFragment, book: Book) {
        reader.webView?.loadUrl("http://reader.zip/index.html")
    }

    /** Runs [block] on the main thread once the calling IO work is done. */
    suspend fun runAfterAd(reader: ReaderFragment, block: () -> Unit) {
        withContext(Dispatchers.Main) { if (reader.isAdded) block() }
    }

    /** Syncs the open book's bookmarks with the server. */
    suspend fun syncReadingState(reader: ReaderFragment) = coroutineScope {
        reader.book?.let { ReaderDataLambda(3, reader, it).invoke(this) }
    }

    /** The open book's stored bookmarks, or null when there is no book. */
    suspend fun getBookmarks(reader: ReaderFragment): List<Bookmark>? = coroutineScope {
        @Suppress("UNCHECKED_CAST")
        ReaderEndedLambda(1, reader).invoke(this) as List<Bookmark>?
    }

    /** The token for reading [bookId] with ads, or null offline or on a failed request. */
    suspend fun getEpubToken(reader: ReaderFragment, bookId: Int): EpubTokenResponse? = coroutineScope {
        ApiRequestJob2(2, reader, bookId).invoke(this) as EpubTokenResponse?
    }

    /** Stores the engine's position: progress in millionths, and the page. */
    suspend fun saveProgress(reader: ReaderFragment, book: Book, progress: Int, page: Int) {
        reader.readerProgressStorage.setInt("progress_${book.id}", progress)
        reader.readerProgressStorage.setInt("page_${book.id}", page)
    }

    /** The book was read to its last page: the end-of-book offers and promo. */
    suspend fun markFinished(reader: ReaderFragment) {
        reader.runPromoSetup()
    }

    /** Replaces the open book's bookmarks with the engine's list. */
    suspend fun saveBookmarks(reader: ReaderFragment, bookmarks: List<Bookmark>) {
        val book = reader.book ?: return
        reader.bookmarksManager.replaceBookmarks(book.id, ArrayList(bookmarks))
    }
}
