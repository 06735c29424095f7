/*
 * Builds a paging flow of books for one product type, loading pages of 20 from sources made by
 * PagingDataSourceFactory. The flow is cached in viewModelScope, so collectors that restart share
 * the pages already loaded. Instances are made through the nested Factory, which passes the type
 * to the assisted factory.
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
import factories.PagingDataSourceFactory
import factories.ViewModelAssistedFactory
import javax.inject.Inject

class RecommendationsViewModel @AssistedInject constructor(
    @Assisted private val type: ProductType
) : ViewModel() {

  /**
   * Must be set before flow is first read, because the pager calls it every time it needs a new
   * paging source.
   */
  @Inject
  lateinit var dataSourceFactory: PagingDataSourceFactory

  val flow by lazy {
    Pager(PagingConfig(pageSize = 20)) {
      dataSourceFactory.createPagingSource(type)
    }.flow.cachedIn(viewModelScope)
  }

  class Factory(
      private val assistedFactory: ViewModelAssistedFactory,
      private val type: ProductType
  ) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // Returns whatever the assisted factory builds for type, cast to the requested class without
      // a check.
      return assistedFactory.create(type) as T
    }
  }
}
