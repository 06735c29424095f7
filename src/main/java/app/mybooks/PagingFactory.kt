/*
 * Builds the paging pieces for PagedBooksViewModel, chosen by switchId. Id 0 creates a Pager of
 * 32-item pages whose source factory calls this class again with id 1. Any other id creates a
 * RecommendationsPagingSource for the view model's book type, using the ApiInterface from the
 * injected provider.
 */
package app.mybooks

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.zenvivex.mirelia.infrastructure.api.ApiInterface

class PagingFactory(
    private val viewModel: PagedBooksViewModel,
    private val switchId: Int,
) {
    operator fun invoke(): Any =
        when (switchId) {
            0 -> {
                // cachedIn on viewModelScope shares loaded pages among collectors and across
                // re-collection until the ViewModel is cleared. Pager calls the factory lambda for
                // each new source, for example after invalidation.
                Pager(
                    config = PagingConfig(32, initialLoadSize = 32),
                    pagingSourceFactory = {
                        PagingFactory(viewModel, 1).invoke() as RecommendationsPagingSource
                    },
                ).flow.cachedIn(viewModel.viewModelScope)
            }
            else -> {
                RecommendationsPagingSource(
                    viewModel.dataSourceFactory.switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface,
                    viewModel.bookType,
                )
            }
        }
}
