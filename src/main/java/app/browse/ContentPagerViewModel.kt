package app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.BooksResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ContentPagerViewModel(
    val genreId: Int,
    val productType: ContentType,
    val apiInterface: ApiInterface,
    val coroutineContext: CoroutineContext
) : ViewModel() {

    /**
     * Paging model for the books and collections of a genre.
     */
    var totalCount = 0
    var loadJob: Job? = null
    var currentPage = -1
    val items = arrayListOf<Book>()
    var loadStep = 2

    /**
     * Replay 1 gives a collector that subscribes after loading the collections together with their
     * total count.
     */
    private val collectionsChannel = MutableSharedFlow<Pair<List<Collection>, Int>>(replay = 1)
    val collectionsFlow = collectionsChannel.asSharedFlow()

    private val booksChannel = MutableSharedFlow<List<Book>>(replay = 1)
    val booksFlow = booksChannel.asSharedFlow()

    /**
     * Initialize and start loading collection data.
     */
    init {
        loadNextPage()

        viewModelScope.launch(coroutineContext) {
            fetchCollections()
        }
    }

    suspend fun fetchCollections() {
        apiInterface.getGenreCollections(
            genreId = genreId,
            productType = productType.toString(),
            pageCount = 0,
            resultsPerPage = 20
        ).onSuccess { genreResponse ->
            val collections = genreResponse?.getCollection() ?: emptyList()
            val myCollectionsResponse = genreResponse?.paging?.countAll ?: 0

            collectionsChannel.emit(Pair(collections, myCollectionsResponse))
        }
    }

    /**
     * load next books page
     */
    fun loadNextPage() {
        // A call while a load is running is dropped, so the page number never advances twice for
        // one request.
        if (loadJob?.isActive == true) {
            return
        }

        // Starts from -1, so the first call, made from init, requests page 0.
        currentPage++
        loadJob = viewModelScope.launch(coroutineContext) {
            // Only 1 and 2 fetch anything: 1 pages the popular books and the default 2 the "now"
            // chart, the orders the sort menu and the list header use.
            when (loadStep) {
                1 -> fetchSearchResults()
                2 -> fetchBooks()
            }
        }
    }

    /**
     * Request the current page of books
     */
    suspend fun fetchBooks() {
        var loaded = false
        apiInterface.getGenreChartNowBooks(
            genreId = genreId,
            productType = productType.toString(),
            pageCount = currentPage,
            resultsPerPage = 20
        ).onSuccess { itemsResponse ->
            loaded = true
            appendBooks(itemsResponse)
        }
        if (!loaded) currentPage--
    }

    suspend fun fetchSearchResults() {
        var loaded = false
        apiInterface.getGenrePopularBooks(
            genreId = genreId,
            productType = productType.toString(),
            pageCount = currentPage,
            resultsPerPage = 20
        ).onSuccess { itemsResponse ->
            loaded = true
            appendBooks(itemsResponse)
        }
        if (!loaded) currentPage--
    }

    /**
     * Adds loaded page to the list and publishes the list
     */
    private suspend fun appendBooks(response: BooksResponse?) {
        response ?: return
        response.getBooks()?.let {
            items.addAll(it)
        }
        // Replaced on every page; 0 when the response has no paging.
        totalCount = response.paging?.countAll ?: 0
        // Emits a copy of the growing list each time, holding every page loaded so far.
        booksChannel.emit(items.toList())
    }

    /**
     * Clean up
     */
    override fun onCleared() {
        loadJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        // Has an effect only when the supplied context carries a Job, and then stops all other
        // work sharing that context too.
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
