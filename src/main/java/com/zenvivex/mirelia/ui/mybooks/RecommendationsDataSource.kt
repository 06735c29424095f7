/*
 * Pages book recommendations of one product type from the API into Paging 3, turning thrown errors
 * and null responses into load errors.
 */
package com.zenvivex.mirelia.ui.mybooks

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.RecommendationsResponse
import com.zenvivex.mirelia.infrastructure.utils.ProductType

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class RecommendationsDataSource @AssistedInject constructor(
  private val apiInterface: ApiInterface,
  @Assisted private val productType: ProductType,
) : PagingSource<Int, Book>() {
  override fun getRefreshKey(state: PagingState<Int, Book>): Int? {
    val anchorPosition = state.anchorPosition ?: return null
    val anchorPage = state.closestPageToPosition(anchorPosition) ?: return null
    // load never sets prevKey, so the refresh key comes from nextKey minus one, e.g. nextKey 5
    // gives 4.
    return anchorPage.prevKey?.plus(1) ?: anchorPage.nextKey?.minus(1)
  }

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Book> {
    val page = params.key ?: 0
    val response: RecommendationsResponse? = try {
      apiInterface.getRecommendations(productType.toString(), page, params.loadSize).getOrNull()
    } catch (e: Throwable) {
      // Any exception from the call ends this load as an error instead of propagating.
      return LoadResult.Error(e)
    }
    return response?.let {
      val pageNum = response.getPagination()?.getCurrentPage() ?: 0
      val books = response.getContent() ?: listOf()
      // A page shorter than loadSize is taken as the last: 12 books for a loadSize of 20 sets
      // nextKey to null, while a full page at current page 2 sets nextKey to 3.
      LoadResult.Page(data = books, prevKey = null, nextKey = if (books.size < params.loadSize) null else (pageNum + 1))
    } ?: LoadResult.Error(Exception("Response is null"))
  }
}
