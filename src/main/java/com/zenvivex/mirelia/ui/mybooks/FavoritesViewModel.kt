/*
 * Holds the paged favorites stream for one product type, building a new
 * FavoritesPagedProxyDataSource of that type each time the pager needs a fresh source, and caching
 * loaded pages in the view model scope.
 */
package com.zenvivex.mirelia.ui.mybooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn

import com.zenvivex.mirelia.infrastructure.utils.ProductType

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import factories.FavoritesPagedProxyDataSourceFactory
import factories.FavoritesViewModelAssistedFactory

import javax.inject.Inject

class FavoritesViewModel @AssistedInject constructor(
  @Assisted private val type: ProductType,
) : ViewModel() {
  /**
   * Field-injected after construction, so it must be set before flow is first read.
   */
  @Inject
  lateinit var favoritesPagedProxyDataSourceFactory: FavoritesPagedProxyDataSourceFactory

  class Factory(private val assistedFactory: FavoritesViewModelAssistedFactory, private val type: ProductType) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // modelClass is ignored; whatever class is requested gets this view model.
      return assistedFactory.create(type) as T
    }
  }

  val flow by lazy {
    Pager(PagingConfig(pageSize = 20)) {
      favoritesPagedProxyDataSourceFactory.create(type)
    }.flow.cachedIn(viewModelScope)
  }
}
