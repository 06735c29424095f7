package app.mybooks

import app.billing.ContentType
import app.catalog.FavoritesPage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards a data source's events to the view model: index 0 remote books, 1 favorites, 2 viewed
 * books, each a (type, books) pair kept only for the view model's type; 3 the favorites page
 * keys, which set how many favorites the loaded pages cover.
 */
internal class DataSourceHolder(
    private val viewModel: MyBooksViewModel2,
    private val index: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (index == 3) {
            val page = value as FavoritesPage
            // Pages hold 20 books, so page 1 covers 40; fewer favorites than that means the last
            // page has been loaded.
            if (page.productType == viewModel.type) viewModel.page = (page.page + 1) * 20
            return
        }
        @Suppress("UNCHECKED_CAST")
        val pair = value as Pair<ContentType, List<Any?>>
        val (type, books) = pair
        if (type != viewModel.type) return
        when (index) {
            0 -> viewModel.mutableRemoteFlow.emit(books)
            1 -> viewModel.mutableFavoritesFlow.emit(books)
            else -> viewModel.mutableViewedFlow.emit(books)
        }
    }
}
