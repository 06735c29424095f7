/*
 * Pages favorite books of one product type into Paging 3, asking FavoritesDataSource for one page
 * at a time; the type is fixed per instance and comes from an assisted factory.
 */
package com.zenvivex.mirelia.ui.mybooks

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.mybooks.FavoritesDataSource
import com.zenvivex.mirelia.infrastructure.utils.ProductType

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class FavoritesPagedProxyDataSource @AssistedInject constructor(
  private val dataSource: FavoritesDataSource,
  @Assisted private val type: ProductType,
) : PagingSource<Int, Book>() {
  override fun getRefreshKey(state: PagingState<Int, Book>): Int? {
    val anchorPosition = state.anchorPosition ?: return null
    val anchorPage = state.closestPageToPosition(anchorPosition) ?: return null
    // Since load never sets prevKey, this falls back to nextKey minus one, e.g. an anchor page
    // with nextKey 3 refreshes from page 2.
    return anchorPage.prevKey?.plus(1) ?: anchorPage.nextKey?.minus(1)
  }

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Book> {
    val page = params.key ?: 0
    val response = dataSource.fetchFavorites(type, page, params.loadSize)
    return if (response != null) {
      val pageNum = response.getPagination()?.getCurrentPage() ?: 0
      val books = response.getContent() ?: listOf()
      // A page shorter than loadSize ends paging; a missing current page counts as page 0.
      LoadResult.Page(data = books, prevKey = null, nextKey = if (books.size < params.loadSize) null else (pageNum + 1))
    } else {
      LoadResult.Error(RuntimeException("Response is null"))
    }
  }
}
