package app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType as ProductType
import app.mirelia.tasks.BackgroundTaskContinuation
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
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
    val items: MutableList<Book> = mutableListOf()
    val pageChannel = dj.m_2.b(1, 2, BufferOverflow.DROP_OLDEST)
    val pageFlow = dj.t0_2(pageChannel)
    private var loadJob: Job? = null
    fun loadNextPage() {
        val current = loadJob
        // Only one load runs at a time. A call made while a load is active is dropped, not queued.
        if (current == null || !current.isActive) {
            val scope = viewModelScope
            loadJob = scope.launch(coroutineContext, block = BackgroundTaskContinuation(this, null, 2))
        }
    }
    override fun onCleared() {
        loadJob?.let {
            if (it.isActive) {
                it.cancel(null)
            }
        }
        // The injected context is cancelled too, so it must not be shared with work that should
        // outlive this view model.
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }
}
