/*
 * Holds the My Books data for one content type and exposes it as replaying shared flows. On
 * creation it starts four collectors over the data sources' flows, registers as a network listener
 * and loads every section. A regained connection loads the sections again. Recommendations come
 * from the API into recommendedFlow, while edits and paging forward to the data sources.
 */
package app.mybooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import app.catalog.FavoritesDataSource
import app.catalog.HistoryCollection
import app.catalog.RemoteBooksDataSource
import app.collections.SectionHolder
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import network.NetworkListener
import network.NetworkMonitor

class MyBooksViewModel2(
    val type: ContentType,
    val apiInterface: ApiInterface,
    val networkHelper: NetworkMonitor,
    val remoteBooksDataSource: RemoteBooksDataSource,
    val favoritesDataSource: FavoritesDataSource,
    val viewedBooksDataSource: HistoryCollection,
    val coroutineContext: CoroutineContext,
) : ViewModel(), NetworkListener {

    var page: Int = 0
    var query: String? = null
    /**
     * Each flow replays its latest value, so a collector that subscribes late still gets the
     * current state.
     */
    val mutableFavoritesFlow: MutableSharedFlow<Any> = MutableSharedFlow(replay = 1)
    val favoritesFlow: SharedFlow<Any> = mutableFavoritesFlow.asSharedFlow()
    val mutableViewedFlow: MutableSharedFlow<Any> = MutableSharedFlow(replay = 1)
    val viewedFlow: SharedFlow<Any> = mutableViewedFlow.asSharedFlow()
    val mutableRemoteFlow: MutableSharedFlow<Any> = MutableSharedFlow(replay = 1)
    val remoteFlow: SharedFlow<Any> = mutableRemoteFlow.asSharedFlow()
    val mutableRecommendedFlow: MutableSharedFlow<Any> = MutableSharedFlow(replay = 1)
    val recommendedFlow: SharedFlow<Any> = mutableRecommendedFlow.asSharedFlow()

    init {
        viewModelScope.launch {
            // The four collectors differ only in the source they follow and the index, 0 to 3,
            // passed with them.
            remoteBooksDataSource.publicUpdates.collect(DataSourceHolder(this@MyBooksViewModel2, 0))
        }
        viewModelScope.launch {
            favoritesDataSource.publicUpdates.collect(DataSourceHolder(this@MyBooksViewModel2, 1))
        }
        viewModelScope.launch {
            viewedBooksDataSource.publicUpdates.collect(DataSourceHolder(this@MyBooksViewModel2, 2))
        }
        viewModelScope.launch {
            favoritesDataSource.favoritesFlow.collect(DataSourceHolder(this@MyBooksViewModel2, 3))
        }
        networkHelper.listeners.add(this)
        viewModelScope.launch(coroutineContext) { loadSections() }
    }

    // Loads every section in parallel; favorites continue from the next page of 20 items.
    private suspend fun loadSections() {
        // coroutineScope returns only after all four loads finish, and a failure in one cancels
        // the others.
        coroutineScope {
            launch {
                // Integer division by the page size gives the next page: with 45 favorites already
                // held, 45 / 20 gives page 2, and 20 more are asked for.
                val nextPage = favoritesDataSource.getItems(type).size / 20
                favoritesDataSource.fetchPlaylistPage(type, nextPage, 20)
            }
            launch {
                remoteBooksDataSource.fetchAll(type)
            }
            launch {
                viewedBooksDataSource.loadHistory(type)
            }
            launch {
                fetchRecommendations()
            }
        }
    }

    suspend fun fetchRecommendations() {
        // The type is sent as its string form, with 0 and 32. Only a successful, valid response
        // with a non-null list reaches recommendedFlow; otherwise the flow keeps its last value.
        apiInterface.getRecommendations(type.toString(), 0, 32).onSuccess { response ->
            if (response.isValid) {
                response.getRecommendedBooks()?.let { mutableRecommendedFlow.emit(it) }
            }
        }
    }

    /** The context that section edits and page loads run on. */
    val dispatcher: CoroutineContext get() = coroutineContext

    /** The edit dialog's removal: started books leave the "listened" list, viewed ones the history. */
    suspend fun removeFromSection(section: SectionHolder, book: Book) {
        // Sections other than these three fall through to a no-op.
        when (section) {
            SectionHolder.CURRENT, SectionHolder.LISTENED -> remoteBooksDataSource.removeBook(book)
            SectionHolder.VIEWED -> viewedBooksDataSource.removeFromHistory(book)
            else -> {}
        }
    }

    /** The favorites row reached its end: the next page of 20 follows the ones loaded. */
    fun loadFavoritesPage() {
        viewModelScope.launch(dispatcher) {
            // The page index is page / 20, so a page value of 40 requests page 2.
            favoritesDataSource.fetchPlaylistPage(type, page / 20, 20)
        }
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // A lost connection does nothing; only a regained one reloads every section.
        if (connected) {
            viewModelScope.launch(coroutineContext) { loadSections() }
        }
    }

    override fun onCleared() {
        // This pairs with the add in init, so the monitor stops calling back into a cleared model.
        networkHelper.listeners.remove(this)
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
