package app.mybooks

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book

class RecommendationsPagingSource(
    private val apiInterface: ApiInterface,
    private val productType: ContentType
) : PagingSource<Int, Book>() {
    override fun getRefreshKey(state: PagingState<Int, Book>): Int? {
        val anchorPosition = state.anchorPosition ?: return null
        val page = state.closestPageToPosition(anchorPosition) ?: return null
        // A refresh reloads the anchor's page: one after its prevKey, or one before its nextKey.
        return page.prevKey?.plus(1) ?: page.nextKey?.minus(1)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Book> {
        // The first load has no key and starts at 0.
        val position = params.key ?: 0
        val result = try {
            apiInterface.getRecommendations(productType.toString(), position, params.loadSize).getOrNull()
        } catch (e: Throwable) {
            return LoadResult.Error(e)
        }
        // A null value from getOrNull, such as from an unsuccessful result, becomes an error page.
        val response = result ?: return LoadResult.Error(Exception("Response is null"))

        val page = response.paging?.page ?: 0
        val books = response.books ?: emptyList()
        // A page shorter than loadSize ends paging. Otherwise the next key is the server's page
        // plus one, so page 2 leads to key 3. The previous key is the page before, so a refresh
        // from a later page loads the earlier ones again.
        return LoadResult.Page(
            data = books,
            prevKey = if (page > 0) page - 1 else null,
            nextKey = if (books.size < params.loadSize) null else page + 1
        )
    }
}
