package search

import androidx.lifecycle.ViewModel
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Lector
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive

@HiltViewModel
class BooksViewModel @Inject constructor(
    val api: ApiInterface, private val coroutineContext: CoroutineContext
) : ViewModel() {
    /**
     * replay = 1 keeps the latest list for collectors that subscribe after a search; an empty list
     * may mean no match or a failed call.
     */
    internal val audiobooksSource = MutableSharedFlow<List<Book>>(replay = 1)
    val audiobooks = audiobooksSource.asSharedFlow()

    internal val ebooksSource = MutableSharedFlow<List<Book>>(replay = 1)
    val ebooks = ebooksSource.asSharedFlow()

    internal val authorsSource = MutableSharedFlow<List<Lector>>(replay = 1)
    val authors = authorsSource.asSharedFlow()

    internal val searchSource = MutableSharedFlow<List<Lector>>(replay = 1)
    val search = searchSource.asSharedFlow()

    override fun onCleared() {
        // Cancelling stops work in the injected context once the ViewModel is discarded; the check
        // skips an already cancelled context.
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
