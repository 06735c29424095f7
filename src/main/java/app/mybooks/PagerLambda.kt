/*
 * Case 0 builds the favorites pager flow with a page size and initial load of 20, cached in
 * viewModelScope. Any other case builds a PlaylistPagingSource from the injected favorites data
 * source and the view model's type.
 */
package app.mybooks

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.catalog.FavoritesDataSource

internal class PagerLambda(private val case: Int, private val viewModel: MyBooksViewModel) : () -> Any? {
    override operator fun invoke(): Any? {
        if (case == 0) {
            // Pager calls this factory for every new generation, so each refresh gets a fresh
            // source through case 1.
            return Pager(PagingConfig(20, initialLoadSize = 20), pagingSourceFactory = { PagerLambda(1, viewModel).invoke() as PlaylistPagingSource }).flow
                .cachedIn(viewModel.viewModelScope)

        } else {
            return PlaylistPagingSource(
                viewModel.favoritesPagedProxyDataSourceFactory.switchProvider.singletonComponent.favoritesDataSourceProvider.get() as FavoritesDataSource, viewModel.type
            )
        }
    }
}
