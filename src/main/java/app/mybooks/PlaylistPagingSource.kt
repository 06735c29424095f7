package app.mybooks

import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.PagedPlaylistResponse
import app.billing.ContentType
import app.catalog.FavoritesDataSource
import app.paging.c4_2
import app.paging.d4_2
import app.paging.e4_2
import app.paging.g4_2
import app.paging.h4_2

// Loads the favorites playlist of one content type page by page.
internal class PlaylistPagingSource(private val dataSource: FavoritesDataSource, private val type: ContentType) :
    e4_2<Int, Book>() {
    /**
     * Returns the anchor page's c minus one, or null when there is no anchor or no page there.
     */
    override fun a(state: h4_2<Int, Book>): Int? {
        val anchorPosition = state.b
        val page = anchorPosition?.let { state.a(it) }
        return page?.c?.minus(1)
    }

    override suspend fun c(params: c4_2<Int>): Any {
        // The first load has no key and starts at page 0.
        val page = params.a() ?: 0
        val pageSize = params.a
        val response: PagedPlaylistResponse = dataSource.fetchPlaylistPage(
            type,
            page,
            pageSize,
        ) ?: return d4_2<Int, Book>(RuntimeException("Response is null"))

        val meta = response.meta
        // The next key follows the page number in the response, not the requested key; missing
        // meta gives next page 1.
        val current = meta?.page ?: 0
        val next = current + 1

        val books = response.books ?: listOf()
        return g4_2(
            books,
            if (books.size < pageSize) null else next
        )
    }
}
