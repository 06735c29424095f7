/*
 * Holds the purchased books for one BookSource, which is chosen at creation through assisted
 * injection. Init collects the data source's updates through MatchingBooksCollector into booksFlow
 * and registers for network callbacks. On reconnect it refreshes only if this type has no books,
 * while update always refreshes. All work runs on the injected dispatcher in viewModelScope.
 */
package com.zenvivex.mirelia.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.mybooks.Book
import com.zenvivex.mirelia.infrastructure.mybooks.MyBooksDataSource
import com.zenvivex.mirelia.infrastructure.utils.BookSource
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import injection.PurchasedBooksAssistedFactory
import network.NetworkHelper
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class PurchasedBooksViewModel @AssistedInject constructor(
    @Assisted internal val type: BookSource,
    private val networkHelper: NetworkHelper,
    private val dataSource: MyBooksDataSource,
    @Named private val dispatcher: CoroutineDispatcher,
) : ViewModel(), NetworkHelper.NetworkStatusListener {
    /**
     * The requested modelClass is ignored, so the unchecked cast holds only when this view model
     * is the one requested.
     */
    class Factory(
        private val assistedFactory: PurchasedBooksAssistedFactory,
        private val type: BookSource,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return assistedFactory.create(type) as T
        }
    }

    /**
     * Replay of one means a new subscriber first receives the latest matching book; with no
     * subscribers, emit just replaces that value.
     */
    internal val _booksFlow = MutableSharedFlow<Book>(replay = 1)
    val booksFlow = _booksFlow.asSharedFlow()

    init {
        viewModelScope.launch(dispatcher) { dataSource.updatesFlow().collect(MatchingBooksCollector(this@PurchasedBooksViewModel)) }

        networkHelper.addListener(this)
    }

    override fun onCleared() {
        // Unregisters before clearing, so later reconnects no longer launch refreshes.
        networkHelper.removeListener(this)
        super.onCleared()
    }

    override fun onNetworkStatusChanged(connected: Boolean) {
        if (!connected) return

        // Reload only when nothing is stored yet for this type
        viewModelScope.launch(dispatcher) {
            if (dataSource.getBooks(type).isEmpty()) {
                dataSource.refresh(type)
            }
        }
    }

    fun update() {
        viewModelScope.launch(dispatcher) { dataSource.refresh(type) }
    }
}
