package app.mybooks

import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.PagedPlaylistResponse
import app.billing.ContentType
import app.catalog.FavoritesDataSource
import androidx.paging.PagingSource
import androidx.paging.PagingState

// Loads the favorites playlist of one content type page by page.
internal class PlaylistPagingSource(private val dataSource: FavoritesDataSource, private val type: ContentType) :
    PagingSource<Int, Book>() {
    /**
     * Returns the anchor page's next key minus one, or null when there is no anchor or no page there.
     */
    override fun getRefreshKey(state: PagingState<Int, Book>): Int? {
        val anchorPosition = state.anchorPosition
        val page = anchorPosition?.let { state.closestPageToPosition(it) }
        return page?.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Book> {
        // The first load has no key and starts at page 0.
        val page = params.key ?: 0
        val pageSize = params.loadSize
        val response: PagedPlaylistResponse = dataSource.fetchPlaylistPage(
            type,
            page,
            pageSize,
        ) ?: return LoadResult.Error(RuntimeException("Response is null"))

        val meta = response.paging
        // The next key follows the page number in the response, not the requested key; missing
        // meta gives next page 1.
        val current = meta?.page ?: 0
        val next = current + 1

        val books = response.books ?: listOf()
        return LoadResult.Page(
            books,
            null,
            if (books.size < pageSize) null else next
        )
    }
}
