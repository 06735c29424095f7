package app.mybooks

import androidx.lifecycle.viewModelScope
import app.paging.c3_2
import app.paging.e3_2
import app.paging.f2_2
import app.paging.o0_2

/**
 * Case 0 builds the favorites flow scoped to viewModelScope and passes case 1 as the factory for
 * its paging sources.
 */
internal class PagerLambda(private val case: Int, private val viewModel: MyBooksViewModel) : () -> Any? {
    override operator fun invoke(): Any? {
        if (case == 0) {
            return o0_2.b(f2_2(c3_2(PagerLambda(1, viewModel), null), e3_2()).e, viewModel.viewModelScope)

        } else {
            // Every call makes a new source with the view model's current type.
            return PlaylistPagingSource(
                viewModel.favoritesPagedProxyDataSourceFactory.switchingProvider.singletonComponent.favoritesDataSourceProvider.get(), viewModel.type
            )
        }
    }
}
