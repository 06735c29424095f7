/*
 * Keeps the latest search results in four shared flows and fills them by running four
 * LoadBooksAction jobs in parallel for each query. The actions write into the internal sources,
 * and views read the read-only flows. onCleared cancels the injected context.
 */
package search

import androidx.lifecycle.ViewModel
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Author
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive

@HiltViewModel
class BooksViewModel @Inject constructor(
    val api: ApiInterface, private val coroutineContext: CoroutineContext
) : ViewModel() {
    /**
     * With replay 1, a collector that subscribes after a search still gets the latest list, and
     * each emit replaces the one before.
     */
    internal val audiobooksSource = MutableSharedFlow<List<Book>>(replay = 1)
    val audiobooks = audiobooksSource.asSharedFlow()

    internal val ebooksSource = MutableSharedFlow<List<Book>>(replay = 1)
    val ebooks = ebooksSource.asSharedFlow()

    internal val authorsSource = MutableSharedFlow<List<Author>>(replay = 1)
    val authors = authorsSource.asSharedFlow()

    internal val searchSource = MutableSharedFlow<List<Author>>(replay = 1)
    val search = searchSource.asSharedFlow()

    /** The context the searches run in. */
    val dispatcher: CoroutineContext
        get() = coroutineContext

    /**
     * Searches books, ebooks, authors and readers at once: full searches after the enter key,
     * prefix searches while typing.
     */
    suspend fun loadData(query: String, fullSearch: Boolean) = coroutineScope {
        // Full searches use action indices 0 to 3 and prefix searches use 4 to 7. For example,
        // fullSearch false gives first 4, which launches 4, 5, 6 and 7. coroutineScope returns
        // only after all four finish.
        val first = if (fullSearch) 0 else 4
        for (index in first until first + 4) {
            launch { LoadBooksAction(index, this@BooksViewModel, query).run() }
        }
    }

    override fun onCleared() {
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
