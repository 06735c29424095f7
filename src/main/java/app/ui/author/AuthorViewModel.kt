/*
 * Loads an author's details and the first page of their audiobooks and ebooks, and publishes each
 * result on its own replaying shared flow. loadData launches three independent coroutines with the
 * injected context. Each one emits only when the response succeeds and carries data, so a failed
 * request leaves its flow without a new value. onCleared cancels the injected context, which stops
 * any request that is still running.
 */
package app.ui.author

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AuthorViewModel(
    private val author: Author,
    private val apiInterface: ApiInterface,
    private val coroutineContext: CoroutineContext,
) : ViewModel() {
    /**
     * Each pair holds one page of books and the total count reported by the server. replay = 1
     * gives late collectors the latest page, and the extra buffer with DROP_OLDEST keeps emit from
     * suspending.
     */
    private val ebooksFlow =
        MutableSharedFlow<Pair<List<Book>, Int>>(
            replay = 1,
            extraBufferCapacity = 2,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    val ebooks = ebooksFlow.asSharedFlow()

    private val booksFlow =
        MutableSharedFlow<Pair<List<Book>, Int>>(
            replay = 1,
            extraBufferCapacity = 2,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    val books = booksFlow.asSharedFlow()

    /**
     * Same replay, buffer and overflow settings as the book flows, passed positionally.
     */
    private val authorFlow = MutableSharedFlow<Author?>(1, 2, BufferOverflow.DROP_OLDEST)

    val authorLive = authorFlow.asSharedFlow()

    /** Loads the author and the first page of their audiobooks and ebooks. */
    fun loadData() {
        // The three launches run concurrently, so the order in which the flows emit is not fixed.
        viewModelScope.launch(coroutineContext) { fetchAuthor() }
        viewModelScope.launch(coroutineContext) { loadBooks(ContentType.AUDIOBOOKS) }
        viewModelScope.launch(coroutineContext) { loadBooks(ContentType.EBOOKS) }
    }

    suspend fun fetchAuthor() {
        val response = apiInterface.getAuthor(author.id)
        if (response.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked. A null body or null
            // author emits nothing.
            response.getOrThrow()?.author?.let {
                authorFlow.emit(it)
            }
        }
    }

    suspend fun loadBooks(type: ContentType) {
        // Always requests page 0 with up to 20 results.
        val response =
            apiInterface.getAuthorBooks(
                authorId = author.id,
                pageCount = 0,
                resultsPerPage = 20,
                productType = type.toString(),
            )
        if (response.isSuccess) {
            response.getOrThrow()?.let { result ->
                val booksFound = result.getBooks()
                if (booksFound != null) {
                    // Any type other than EBOOKS, such as AUDIOBOOKS, goes to booksFlow.
                    if (type == ContentType.EBOOKS) {
                        // Missing paging data gives a count of 0. For example, 20 books with null
                        // paging emit (books, 0).
                        ebooksFlow.emit(Pair(booksFound, result.paging?.countAll ?: 0))
                    } else {
                        booksFlow.emit(Pair(booksFound, result.paging?.countAll ?: 0))
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // Passing this context to launch makes its Job the parent of those coroutines instead of
        // viewModelScope's Job, so they are stopped here. A context without a Job counts as
        // active, and cancel then does nothing.
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
