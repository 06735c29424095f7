/*
 * Pages collections from the API for one product type, choosing the genre endpoint when pageSize
 * is positive and the plain collections endpoint otherwise. Page numbers come from the response's
 * paging block and become the previous and next keys. A null response or any thrown error becomes
 * LoadResult.Error.
 */
package app.collection

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.billing.ContentType as ProductType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.CollectionsResponse

class CollectionsPagingSource(
    private val apiInterface: ApiInterface,
    private val pageSize: Int,
    private val productType: ProductType
) : PagingSource<Int, Collection>() {
    override fun getRefreshKey(state: PagingState<Int, Collection>): Int? {
        // Null until the list has an anchor, which makes a refresh start from key 0.
        val anchorPosition = state.anchorPosition ?: return null
        val closestPageToPosition = state.closestPageToPosition(anchorPosition) ?: return null
        // The anchored page: one after its previous key, or one before its next key.
        return closestPageToPosition.prevKey?.plus(1) ?: closestPageToPosition.nextKey?.let { it - 1 }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Collection> {
        // The first load has no key and asks for page 0.
        val key: Int = params.key ?: 0
        return try {
            val resp = if (pageSize > 0) {
                // A positive pageSize is passed as the first argument here.
                apiInterface.listGenreCollections(pageSize, productType.toString(), key, params.loadSize)
            } else {
                apiInterface.getCollections(productType.toString(), key, params.loadSize)
            }
            val colResp = resp.getOrNull() as CollectionsResponse?
            if (colResp == null) {
                LoadResult.Error(Exception("Response is null"))
            } else {
                // A missing paging block counts as page 0, giving no previous key.
                val itemsCnt = colResp.paging?.page ?: 0
                val collections = colResp.collections ?: emptyList()
                // Example: loadSize 20 and page 3 with 20 items gives nextKey 4 and prevKey 2.
                // Only 12 items ends the list with nextKey null.
                val nextKey =
                    if (collections.size >= params.loadSize) itemsCnt + 1 else null
                // The previous key is the page before, so a refresh from a later page loads the
                // earlier ones again.
                LoadResult.Page(data = collections, prevKey = if (itemsCnt > 0) itemsCnt - 1 else null, nextKey = nextKey)
            }
        } catch (e: Throwable) {
            LoadResult.Error(e)
        }
    }
}
