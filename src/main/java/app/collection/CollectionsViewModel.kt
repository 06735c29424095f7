/*
 * Loads one collection's details and its books page by page, exposing each as a SharedFlow that
 * replays the latest value. loadNextPage appends each page to a single growing list and emits that
 * same list. It stops once the list reaches the server's total count, and at most one fetch runs
 * at a time. Clearing the model cancels the fetch and the injected context.
 */
package app.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.BooksResponse
import com.zenvivex.mirelia.infrastructure.models.Collection
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class CollectionsViewModel(
    val collectionId: Int,
    val apiInterface: ApiInterface,
    private val coroutineContext: CoroutineContext
) : ViewModel() {
    /** The context the loads run in. */
    val dispatcher: CoroutineContext
        get() = coroutineContext

    /** True while a page of books is being fetched. */
    val isLoading = MutableStateFlow(false)

    /**
     * Guards loadNextPage against overlapping requests while a fetch is still active.
     */
    private var fetchJob: Job? = null
    /**
     * Holds the last loaded page, so -1 makes the first request ask for page 0.
     */
    var nextPage: Int = -1
    val items: ArrayList<Book> = arrayListOf()
    /**
     * Unbounded until the first reply supplies countAll.
     */
    var limit: Int = Int.MAX_VALUE
    val collectionsFlow: MutableSharedFlow<Collection> =
        MutableSharedFlow(1, 2, BufferOverflow.DROP_OLDEST)
    val collections: SharedFlow<Collection> = collectionsFlow.asSharedFlow()
    val booksFlow: MutableSharedFlow<ArrayList<Book>> =
        MutableSharedFlow(1, 2, BufferOverflow.DROP_OLDEST)
    val books: SharedFlow<ArrayList<Book>> = booksFlow.asSharedFlow()

    override fun onCleared() {
        val currentFetchJob = fetchJob
        if (currentFetchJob != null && currentFetchJob.isActive) {
            fetchJob?.cancel()
        }
        val ctx = coroutineContext
        if (ctx.isActive) {
            ctx.cancel()
        }
    }

    /** Loads the collection itself (title, description). */
    suspend fun reload() {
        PageFetcher(this).fetchCollection()
    }

    fun loadNextPage() {
        // Example: countAll 45 with 20 books a page stops after page 2, once 45 items are held.
        if (items.size >= limit) {
            return
        }
        val currentFetchJob = fetchJob
        if (currentFetchJob != null && currentFetchJob.isActive) {
            return
        }
        fetchJob = viewModelScope.launch(coroutineContext) {
            isLoading.value = true
            val response = apiInterface.getCollectionBooks(collectionId, nextPage + 1)
            // Cleared before the success check, so a failed reply also ends the loading state.
            isLoading.value = false
            // On failure nextPage is unchanged, so the next call retries the same page.
            if (response.isSuccess) {
                (response.getOrNull() as BooksResponse).let { data ->
                    val paging = data.paging
                    if (paging != null) {
                        nextPage = paging.page
                        limit = paging.countAll
                    }
                    data.getBooks()?.let { books -> items.addAll(books) }
                    // Emits the same list instance every time, so collectors see it grow in place.
                    booksFlow.emit(items)
                }
            }
        }
    }
}
