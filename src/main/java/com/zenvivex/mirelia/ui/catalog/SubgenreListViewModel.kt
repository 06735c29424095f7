/*
 * Loads the subgenres of one genre and product type from the API, 20 items per page, and adds each
 * page to a shared list. After each successful page the whole list is emitted on a shared flow.
 * Only one loading job runs at a time. loadNextPage moves to the next page, and resetToFirstPage
 * cancels the current job, clears the list and starts again. A failed page moves the counter back
 * so the next request asks for it again.
 */
package com.zenvivex.mirelia.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import factories.SubgenreViewModelAssistedFactory
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class SubgenreListViewModel @AssistedInject constructor(
    @Assisted private val genre: Int,
    @Assisted private val type: ProductType,
    private val apiInterface: ApiInterface,
    @Named("Dispatcher") private val dispatcher: CoroutineDispatcher
) : ViewModel() {
    private var currentPage: Int = 0
    /**
     * Starts at 0, so isLastPage is true (0 >= 0) until the first load ends, and loadNextPage does
     * nothing before then.
     */
    private var totalObjects = 0
    private val genres: MutableList<Genre> = mutableListOf()
    private var loadingJob: Job? = null

    class Factory(
        private val assistedFactory: SubgenreViewModelAssistedFactory,
        private val genre: Int,
        private val type: ProductType
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return assistedFactory.create(genre, type) as T
        }
    }

    /**
     * replay = 1 gives new collectors the latest list right away; DROP_OLDEST means emit never
     * suspends.
     */
    private val _genresFlow = MutableSharedFlow<List<Genre>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val genresFlow: SharedFlow<List<Genre>> = _genresFlow.asSharedFlow()

    val isLastPage: Boolean
        get() = genres.size >= totalObjects

    fun loadData() {
        // A new job starts only when none is active, so a call made while a load runs is ignored.
        loadingJob?.takeIf { it.isActive } ?: run {
            loadingJob = viewModelScope.launch(dispatcher) {
                val result = apiInterface.getGenres(genre, type.toString(), currentPage, 20)

                if (result.isSuccess) {
                    val response = result.getOrThrow()

                    response.genres?.let { genres.addAll(it) }
                    // Without paging data, the total is this page's item count; for example, 20
                    // items with no paging makes isLastPage true.
                    totalObjects = response.paging?.total ?: (response.genres?.size ?: 0)

                    _genresFlow.emit(genres)
                } else if (currentPage > 0) {
                    // Step back so the next call requests the same page again.
                    currentPage--
                }
            }
        }
    }

    fun loadNextPage() {
        if(!isLastPage && loadingJob?.isActive != true) {
            currentPage++
            loadData()
        }
    }

    fun resetToFirstPage() {
        // Cancelling leaves the job inactive, so the loadData call below can start a new one.
        loadingJob?.let { if (it.isActive) it.cancel() }

        currentPage = 0
        genres.clear()

        loadData()
    }
}
