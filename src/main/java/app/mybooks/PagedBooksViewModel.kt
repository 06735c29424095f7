/*
 * Holds the paged book stream for one content type. dataSourceFactory must be assigned before the
 * stream is first collected, because PagingFactory reads it whenever it creates a source.
 */
package app.mybooks

import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import app.billing.ContentType
import app.injection.RecommendationsDataSourceFactory
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.flow.Flow

/**
 * ViewModel exposing the paged books of one content type
 */
class PagedBooksViewModel(val bookType: ContentType) : ViewModel() {
    lateinit var dataSourceFactory: RecommendationsDataSourceFactory

    /**
     * PagingFactory returns Any, hence the cast. The lazy keeps a single cached Pager flow for
     * each ViewModel instance.
     */
    @Suppress("UNCHECKED_CAST")
    val pagingSource: Lazy<Flow<PagingData<Book>>> =
        lazy {
            PagingFactory(this, 0).invoke() as Flow<PagingData<Book>>
        }
}
