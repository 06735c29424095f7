/*
 * Builds a cached paging stream of collections for one genre and product type. Its Factory lets
 * the fragment's viewModels call hand both values to the assisted factory.
 */
package com.zenvivex.mirelia.ui.collections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import factories.CollectionsDataSourceFactory
import factories.CollectionsViewModelAssistedFactory
import javax.inject.Inject

class CollectionsViewModel @AssistedInject constructor(
    @Assisted internal val genre: Int,
    @Assisted internal val type: ProductType,
) : ViewModel() {

    @Inject
    lateinit var collectionsDataSourceFactory: CollectionsDataSourceFactory

    /**
     * The lambda reads collectionsDataSourceFactory only when the pager asks for a source, each
     * time for the same genre and type. cachedIn keeps loaded pages for later collectors until the
     * view model is cleared.
     */
    val flow by lazy {
        Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = { collectionsDataSourceFactory.create(genre, type) }
        ).flow.cachedIn(viewModelScope)
    }

    class Factory(
        private val assistedFactory: CollectionsViewModelAssistedFactory,
        private val genre: Int,
        private val type: ProductType,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked: whatever class is requested, a CollectionsViewModel is
            // returned.
            return assistedFactory.create(genre, type) as T
        }
    }
}
