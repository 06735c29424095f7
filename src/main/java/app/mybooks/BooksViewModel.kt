package app.mybooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import app.catalog.LocalCollection
import app.playback.CoroutineBody
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BooksViewModel(
    private val type: ContentType,
    val dataSource: LocalCollection,
    private val apiInterface: ApiInterface,
    private val coroutineContext: CoroutineContext,
) : ViewModel() {
    // Public read-only data flow
    val pagesChannel = MutableSharedFlow<List<Book>>(replay = 2, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * New collectors receive the two most recent lists. When the buffer is full the oldest is
     * dropped, so emitting never suspends.
     */
    val pages = pagesChannel.asSharedFlow()

    // Public read-only events
    private val eventsChannel = MutableSharedFlow<List<Book>>(replay = 1)
    /**
     * Replays the latest list to a collector that subscribes after the load finishes.
     */
    val events = eventsChannel.asSharedFlow()

    init {
        // Both jobs run in viewModelScope combined with the injected context.
        viewModelScope.launch(coroutineContext) {
            CoroutineBody(this@BooksViewModel, 12).invoke(null)
        }
        viewModelScope.launch(coroutineContext) {
            fetchRecommendations()
        }
    }

    /** The type the collected (type, books) pairs are matched against. */
    val bookType: ContentType get() = type

    /** The empty state's recommendations: sent on events when the call succeeds. */
    private suspend fun fetchRecommendations() {
        apiInterface.getRecommendations(type.toString(), 0, 32).onSuccess { response ->
            if (response.isValid) response.getRecommendedBooks()?.let { eventsChannel.emit(it) }
        }
    }

    /**
     * When the injected context has no Job, isActive reports true and cancel does nothing.
     */
    override fun onCleared() {
        // Cancel work still running in the injected context
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
