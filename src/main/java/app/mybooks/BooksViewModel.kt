package app.mybooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import app.catalog.LocalCollection
import app.playback.CoroutineBody
import app.converters.Coroutines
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
    internal val type: ContentType,
    internal val dataSource: LocalCollection,
    private val apiInterface: ApiInterface,
    private val coroutineContext: CoroutineContext,
) : ViewModel() {
    // Public read-only data flow
    internal val pagesChannel = MutableSharedFlow<List<Book>>(replay = 2, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * New collectors receive the two most recent lists. When the buffer is full the oldest is
     * dropped, so emitting never suspends.
     */
    val pages = pagesChannel.asSharedFlow()

    // Public read-only events
    private val eventsChannel = MutableSharedFlow<Int>()
    /**
     * There is no replay or buffer. Emit suspends until every subscriber takes the value, and a
     * value emitted with no subscribers is lost.
     */
    val events = eventsChannel.asSharedFlow()

    init {
        // Both jobs run in viewModelScope combined with the injected context.
        viewModelScope.launch(coroutineContext) {
            CoroutineBody(this@BooksViewModel, 12).run()
        }
        viewModelScope.launch(coroutineContext) {
            Coroutines(this@BooksViewModel, 9).run()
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
