package authorbooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.billing.ContentType as ProductType
import app.injection.AuthorBooksDataSourceFactory
import com.zenvivex.mirelia.infrastructure.models.Author

class AuthorBooksViewModel(
    private val author: Author,
    private val productType: ProductType
) : ViewModel() {

    /**
     * Lazy so the pager is built only after the factory property is set. cachedIn keeps loaded
     * pages for later collectors while the view model lives.
     */
    val pagingFlow by lazy {
        // The key is a page number of one size (p, l), so the first load is one page too.
        Pager(PagingConfig(pageSize = 20, initialLoadSize = 20), pagingSourceFactory = {
            AuthorBooksPagingSource(authorBooksDataSourceFactory.component.singletonComponent.apiInterfaceProvider.get(), author, productType)
        }).flow.cachedIn(viewModelScope)
    }


    lateinit var authorBooksDataSourceFactory: AuthorBooksDataSourceFactory
}
