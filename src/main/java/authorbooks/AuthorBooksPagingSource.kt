/*
 * Loads one author's books a page at a time from ApiInterface.getAuthorBooks for a Pager. Keys are
 * page numbers starting at 0, and both neighbour keys are derived from the page number the server
 * reports back in paging.page.
 */
package authorbooks

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.billing.ContentType as ProductType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.BooksResponse

class AuthorBooksPagingSource(private val apiInterface: ApiInterface,
                              private val author: Author,
                              private val productType: ProductType) : PagingSource<Int, Book>() {
    /**
     * Picks the page at the anchor position: a closest page with prevKey 2 gives 3, and one with
     * only nextKey 4 also gives 3.
     */
    override fun getRefreshKey(state: PagingState<Int, Book>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val closestPage = state.closestPageToPosition(anchorPosition)
            closestPage?.prevKey?.plus(1) ?: closestPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Book> {
        // The first load has no key and requests page 0.
        val page = params.key ?: 0
        return try {
            // Failed or null responses become LoadResult.Error, and so does any exception thrown
            // here.
            val response: BooksResponse? = apiInterface.getAuthorBooks(author.id, page, params.loadSize, productType.toString()).getOrNull()
            response?.let {
                val currentCallPage: Int = it.paging?.page ?: 0
                val books = it.getBooks() ?: emptyList()
                // A full page means more may follow. With loadSize 20 and page 3 reported, 20
                // books give nextKey 4 and prevKey 2. 15 books, none at all, or a null list end
                // paging with nextKey null.
                val nextPage = when (books.size >= params.loadSize) {
                    true -> currentCallPage + 1
                    false -> null
                }
                LoadResult.Page(
                    data = books,
                    prevKey = if (currentCallPage > 0) currentCallPage - 1 else null,
                    nextKey = nextPage)
            } ?: LoadResult.Error(Exception("Response is null"))

        } catch (exception: Throwable) {
            LoadResult.Error(exception)
        }
    }
}
