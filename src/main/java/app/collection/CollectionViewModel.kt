package app.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Collection
import kotlinx.coroutines.flow.Flow

/**
 * The pages of the collections list: a genre's collections when [genreId] is positive, else all
 * collections of [productType].
 */
class CollectionViewModel(val genreId: Int, val productType: ContentType) : ViewModel() {
    /** Set by the factory before the first page is asked for. */
    lateinit var provider: ApiInterface

    val pagingFlow: Flow<PagingData<Collection>> by lazy {
        // The key is a page number of one size (p, l), so the first load is one page too.
        Pager(PagingConfig(pageSize = 20, initialLoadSize = 20)) { CollectionsPagingSource(provider, genreId, productType) }
            .flow
            .cachedIn(viewModelScope)
    }
}
