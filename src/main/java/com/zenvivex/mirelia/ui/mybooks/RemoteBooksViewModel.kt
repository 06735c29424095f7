/*
 * Exposes the book sections for one ProductType to the UI: the current/listened, favorites, viewed
 * and recommendations lists. Each data source emits (productType, list) pairs that are filtered to
 * this model's type and re-emitted on a matching flow, while recommendations come straight from
 * the API. Building the model starts the collectors, registers it for network changes and triggers
 * the first update(). Coming back online reloads everything, and onCleared() unregisters the
 * listener.
 */
package com.zenvivex.mirelia.ui.mybooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.adapters.RemoteBooksAdapter.Section
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.mybooks.FavoritesDataSource
import com.zenvivex.mirelia.infrastructure.mybooks.RemoteBooksDataSource
import com.zenvivex.mirelia.infrastructure.mybooks.ViewedBooksDataSource
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import di.RemoteBooksViewModelAssistedFactory
import network.NetworkHelper
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.util.Locale

class RemoteBooksViewModel
    @AssistedInject
    constructor(
        @Assisted private val type: ProductType,
        private val apiInterface: ApiInterface,
        private val networkHelper: NetworkHelper,
        private val remoteBooksDataSource: RemoteBooksDataSource,
        private val favoritesDataSource: FavoritesDataSource,
        private val viewedBooksDataSource: ViewedBooksDataSource,
        @Named private val dispatcher: CoroutineDispatcher,
    ) : ViewModel(),
        NetworkHelper.Listener {
        // Each section flow replays one value, so a screen that subscribes after a load still
        // receives the latest list at once.
        private val _remoteBooksFlow = MutableSharedFlow<List<Book>>(replay = 1)
        val remoteBooksFlow: SharedFlow<List<Book>> = _remoteBooksFlow.asSharedFlow()
        private val _favoritesFlow = MutableSharedFlow<List<Book>>(replay = 1)
        val favoritesFlow: SharedFlow<List<Book>> = _favoritesFlow.asSharedFlow()
        private val _viewedBooksFlow = MutableSharedFlow<List<Book>>(replay = 1)
        val viewedBooksFlow: SharedFlow<List<Book>> = _viewedBooksFlow.asSharedFlow()
        private val _recommendationsFlow = MutableSharedFlow<List<Book>>(replay = 1)
        val recommendationsFlow: SharedFlow<List<Book>> = _recommendationsFlow.asSharedFlow()

        private var queryValue: String? = null
        var query: String?
            get() = queryValue
            set(value) {
                // Locale.ROOT keeps the lowercasing the same on every device locale; null is
                // passed through unchanged to applySearch.
                queryValue = value?.lowercase(Locale.ROOT)
                remoteBooksDataSource.applySearch(queryValue)
            }

        private var totalFavoritesCount: Int = 0

        init {
            // These collectors run in viewModelScope, so they stop when the model is cleared, and
            // events for other product types are dropped.
            viewModelScope.launch {
                remoteBooksDataSource.events.collect { (productType, event) ->
                    if (productType == type) {
                        _remoteBooksFlow.emit(event)
                    }
                }
            }
            viewModelScope.launch {
                favoritesDataSource.events.collect { (productType, event) ->
                    if (productType == type) {
                        _favoritesFlow.emit(event)
                    }
                }
            }
            viewModelScope.launch {
                viewedBooksDataSource.events.collect { (productType, event) ->
                    if (productType == type) {
                        _viewedBooksFlow.emit(event)
                    }
                }
            }
            viewModelScope.launch {
                // Any favorites update starts another paged fetch, whose page index comes from how
                // many favorites are already held.
                favoritesDataSource.updates().collect {
                    loadFavorites()
                }
            }
            networkHelper.addListener(this)
            update()
        }

        // Next page index, based on how many favorites are already loaded (20 per page)
        private fun getFavoritesPage() = favoritesDataSource.getBooks(type).size / 20

        private suspend fun loadRecommendations() {
            // Asks for page 0 with 32 items and emits only if both the call and the response
            // succeed and the list is non-null; otherwise the flow keeps its previous replayed
            // value.
            apiInterface.getRecommendations(type.toString(), 0, 32).onSuccess { response ->
                if (response.isSuccess()) {
                    val list = response.getBooks()
                    if (list != null) {
                        _recommendationsFlow.emit(list)
                    }
                }
            }
        }

        fun delete(
            book: Book,
            section: Section,
        ) {
            // Removal runs on the injected dispatcher; sections other than CURRENT, LISTENED and
            // VIEWED do nothing here.
            viewModelScope.launch(dispatcher) {
                when (section) {
                    Section.CURRENT, Section.LISTENED -> remoteBooksDataSource.removeBook(book)
                    Section.VIEWED -> viewedBooksDataSource.removeBook(book)
                    else -> {}
                }
            }
        }

        fun isFavoritesOnLastPage(): Boolean {
            // Returns true once the filtered favorites count has reached totalFavoritesCount.
            return favoritesDataSource.getFilteredBooks(type).size >= totalFavoritesCount
        }

        fun loadFavorites() {
            viewModelScope.launch(dispatcher) {
                // Worked example: with 45 favorites held, integer division gives 45 / 20 = 2, so
                // page 2 is requested with 20 items.
                favoritesDataSource.fetchFavorites(type, getFavoritesPage(), 20)
            }
        }

        override fun onCleared() {
            networkHelper.removeListener(this)
            super.onCleared()
        }

        // Only a change to online reloads; going offline leaves every flow at its last value.
        override fun onNetworkStatusChanged(isOnline: Boolean) {
            if (isOnline) {
                update()
            }
        }

        // Reloads all sections in parallel
        fun update() {
            viewModelScope.launch(dispatcher) {
                // coroutineScope waits for its child launches, so a failure in one cancels the
                // others.
                coroutineScope {
                    launch { remoteBooksDataSource.loadBooks(type) }
                    launch { viewedBooksDataSource.loadBooks(type) }
                    // loadFavorites() starts its own coroutine in viewModelScope, so this child
                    // returns at once and the favorites fetch is not awaited by coroutineScope.
                    launch { loadFavorites() }
                    launch { loadRecommendations() }
                }
            }
        }

        // Lets ViewModelProvider build the model with the chosen ProductType passed as the
        // assisted argument.
        class Factory(
            private val assistedFactory: RemoteBooksViewModelAssistedFactory,
            private val type: ProductType,
        ) : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The cast is unchecked and holds only when the provider requests
                // RemoteBooksViewModel.
                return assistedFactory.create(type) as T
            }
        }
    }
