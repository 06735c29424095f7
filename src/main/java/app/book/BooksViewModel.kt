/*
 * Loads the lists shown for one book and publishes each through its own replaying shared flow. At
 * construction, init launches three coroutines in viewModelScope under the injected context. The
 * first sends viewed history, then the refreshed book, to booksFlow. The second adds one
 * recommendation page to loadedBooks for pagedBooksFlow. The third sends recommendations of the
 * other catalog type to typeBooksFlow. onCleared cancels the page job, then the injected context.
 */
package app.book

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType as ProductType
import app.catalog.HistoryCollection
import app.catalog.RemoteBooksDataSource
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BooksViewModel(
    initialBook: Book,
    val apiInterface: ApiInterface,
    val viewedBooksDataSource: HistoryCollection,
    val remoteBooksDataSource: RemoteBooksDataSource,
    val coroutineContext: CoroutineContext,
) : ViewModel() {

    /**
     * The first init coroutine replaces this with the remote result, and every init coroutine
     * reads it.
     */
    internal var book: Book = initialBook
    val loadedBooks: MutableList<Book> = mutableListOf()
    /**
     * With replay = 1, a collector that subscribes late still gets the latest list.
     */
    private val booksChannel = MutableSharedFlow<List<Book>>(replay = 1)
    val booksFlow = booksChannel.asSharedFlow()
    private val typeBooksChannel = MutableSharedFlow<List<Book>>(replay = 1)
    val typeBooksFlow = typeBooksChannel.asSharedFlow()
    private val pagedBooksChannel = MutableSharedFlow<List<Book>>(replay = 1)
    val pagedBooksFlow = pagedBooksChannel.asSharedFlow()
    /**
     * Starting at -1 makes the first request ask for page 0, since requests use pageIndex + 1.
     */
    private var pageIndex: Int = -1
    private var totalBooks: Int = 0
    var allLoaded: Boolean = false
    private var loadJob: Job? = null

    override fun onCleared() {
        // Cancelling the context also cancels its Job, if it has one, which stops every coroutine
        // launched with it.
        loadJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }

    init {
        viewModelScope.launch(coroutineContext) {
            val historyResult = viewedBooksDataSource.queryBooks(book)
            // A failure becomes an empty list, and so does a success holding null, through the
            // fallback below.
            val historyBooks = if (historyResult.isSuccess) historyResult.getOrNull() else listOf()
            booksChannel.emit(historyBooks ?: listOf())

            val remoteResult = remoteBooksDataSource.getBookChapters(book)
            if (remoteResult.isSuccess) {
                book = remoteResult.getOrNull()!!
                // The book is emitted only if it has audio, an epub or HTML, replacing history as
                // the replayed value.
                if (book.audios.isNotEmpty() || book.epubExists() || book.bookHtmlExists()) {
                    booksChannel.emit(mutableListOf(book))
                }
            }
        }

        // At construction loadJob is null and allLoaded false, so this first page request always
        // starts.
        if (!allLoaded && (loadJob?.isActive != true)) {
            loadJob = viewModelScope.launch(coroutineContext) {
                val result = apiInterface.getBookRecommendations(
                    book.id,
                    book.catalogType.toString(),
                    pageIndex + 1
                )
                if (result.isSuccess) {
                    // A success holding null ends the coroutine without emitting anything.
                    val responseBook = result.getOrNull() ?: return@launch
                    val paging = responseBook.paging
                    // Without paging, pageIndex stays -1 and totalBooks stays 0, so the list is
                    // not cleared and allLoaded turns true.
                    if (paging != null) {
                        pageIndex = paging.page
                        totalBooks = paging.countAll
                    }
                    // Page 0 starts a fresh list.
                    if (pageIndex == 0) {
                        loadedBooks.clear()
                    }
                    responseBook.getBooks()?.let {
                        loadedBooks.addAll(it)
                    }
                    // For example, with countAll 45 and 20 books loaded, allLoaded stays false.
                    if (loadedBooks.size >= totalBooks) {
                        allLoaded = true
                    }
                    pagedBooksChannel.emit(loadedBooks)
                }
            }
        }

        viewModelScope.launch(coroutineContext) {
            // EBOOKS maps to AUDIOBOOKS, and any other type maps to EBOOKS.
            val requestType = if (book.catalogType == ProductType.EBOOKS)
                ProductType.AUDIOBOOKS
            else
                ProductType.EBOOKS
            val typedResult = apiInterface.getBookRecommendations(
                book.id,
                requestType.toString(),
                0
            )
            if (typedResult.isSuccess) {
                val typedBooks = typedResult.getOrNull()
                // A missing or empty list emits nothing, so typeBooksFlow then has no value.
                if (typedBooks?.getBooks()?.isNotEmpty() == true) {
                    typeBooksChannel.emit(typedBooks.getBooks()!!)
                }
            }
        }
    }
}
