/*
 * Holds the paged book list for one author and product type. The nested Factory is what the
 * fragment passes to viewModels: it forwards the author and type to the assisted factory. The lazy
 * flow builds a Pager of 20-item pages whose sources come from the injected data source factory,
 * cached in viewModelScope so collectors share the loaded pages.
 */
package com.zenvivex.mirelia.ui.author.books

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import factories.AuthorBooksDataSourceFactory
import factories.ViewModelAssistedFactory
import javax.inject.Inject

class AuthorBooksViewModel @AssistedInject constructor (
    @Assisted internal val author: Author,
    @Assisted internal val productType: ProductType,
) : ViewModel() {

    class Factory(private val assistedFactory: ViewModelAssistedFactory,
                  private val author: Author,
                  private val type: ProductType
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The unchecked cast assumes the requested class is AuthorBooksViewModel, which is the
            // only type the fragment asks for.
            return assistedFactory.create(author, type) as T
        }
    }

    /**
     * Set by injection after construction; flow reads it lazily, so it must be in place before
     * flow is first accessed.
     */
    @Inject
    lateinit var authorBooksDataSourceFactory: AuthorBooksDataSourceFactory

    val flow by lazy {
        Pager(
            PagingConfig(pageSize = 20)
        ) {
            // The Pager calls this for each new paging source, for example after invalidation, so
            // a fresh source is built every time.
            authorBooksDataSourceFactory.create(author, productType)
        }
            .flow
            .cachedIn(viewModelScope)
    }
}
