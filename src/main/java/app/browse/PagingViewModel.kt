/*
 * Loads the subgenres of one category page by page and republishes the list gathered so far.
 * Callers set page and then call loadNextPage. Each finished load appends to items, updates
 * maxPages and emits a snapshot on pageFlow.
 */
package app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType as ProductType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Genre
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PagingViewModel(
    val categoryId: Int,
    val type: ProductType,
    val apiInterface: ApiInterface,
    val coroutineContext: CoroutineContext
) : ViewModel() {
    var page: Int = 0
    var maxPages: Int = 0
    val items: MutableList<Genre> = mutableListOf()
    /**
     * Replay 1 gives new collectors the latest list; with 2 extra slots and DROP_OLDEST, emit
     * never suspends, and slow collectors skip ahead to newer lists.
     */
    val pageChannel = MutableSharedFlow<List<Genre>>(1, 2, BufferOverflow.DROP_OLDEST)
    val pageFlow = pageChannel.asSharedFlow()
    var loadJob: Job? = null
    fun loadNextPage() {
        val current = loadJob
        // A call made while a load is active is ignored rather than queued.
        if (current == null || !current.isActive) {
            val scope = viewModelScope
            loadJob = scope.launch(coroutineContext) { loadPage() }
        }
    }

    /**
     * Appends page [page] of the subgenres and emits the whole list. maxPages holds the total
     * count, or the loaded count when the answer has no paging; a failed request emits nothing.
     */
    private suspend fun loadPage() {
        // Pages hold 20 items, and page is read when the load runs, not when it is requested.
        val response = apiInterface.getSubgenres(categoryId, type.toString(), page, 20).getOrNull() ?: return
        response.getGenres()?.let { items.addAll(it) }
        maxPages = response.paging?.countAll ?: items.size
        // Emits a copy, so collectors never see later appends.
        pageChannel.emit(ArrayList(items))
    }
    override fun onCleared() {
        loadJob?.let {
            if (it.isActive) {
                it.cancel(null)
            }
        }
        // Also cancels the job carried by the injected context, which stops work launched with it.
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
