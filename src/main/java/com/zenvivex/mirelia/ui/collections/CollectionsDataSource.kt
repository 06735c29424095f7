/*
 * Serves pages of collections to Paging, moving only forward, with page numbers as keys starting
 * at 0. It uses the genre endpoint when a positive genre is set and the general endpoint
 * otherwise, passing the product type as a string. A failed call or a thrown error becomes an
 * Error result instead of an exception.
 */
package com.zenvivex.mirelia.ui.collections

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class CollectionsDataSource @AssistedInject constructor(
    private val apiInterface: ApiInterface,
    @Assisted private val genre: Int,
    @Assisted private val productType: ProductType,
) : PagingSource<Int, Collection>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Collection> {
        try {
            val pageNumber = params.key ?: 0
            // A genre of 0 or less means no genre filter.
            val response = (if (genre > 0) {
                apiInterface.getGenreCollections(
                    genre,
                    productType.toString(),
                    pageNumber,
                    params.loadSize,
                )
            } else {
                apiInterface.getCollections(
                    productType.toString(),
                    pageNumber,
                    params.loadSize,
                )
            })
                .getOrNull()
                ?: return LoadResult.Error(Exception("Response is null"))

            // The next key is based on the page number the server reports, not the requested key.
            // If paging is missing, it falls back to 0.
            val offset = response.paging?.page ?: 0
            val items = response.collections ?: emptyList()

            // A short page ends paging; with loadSize 20, 12 items give a null nextKey.
            val nextKey = if (items.size < params.loadSize) {
                null
            } else {
                offset + 1
            }

            return LoadResult.Page(
                data = items,
                prevKey = null, // Only paging forward.
                nextKey = nextKey,
            )
        } catch (e: Throwable) {
            return LoadResult.Error(e)
        }
    }

    /**
     * prevKey is always null here, so the refresh key comes from nextKey minus 1, e.g. 4 gives 3.
     * A last page, with no nextKey, gives null and a restart from 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Collection>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.let { anchorPage ->
                anchorPage.prevKey?.plus(1) ?: anchorPage.nextKey?.minus(1)
            }
        }
    }
}
