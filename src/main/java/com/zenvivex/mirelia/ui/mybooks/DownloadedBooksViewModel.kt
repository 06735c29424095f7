/*
 * Supplies the UI with the downloaded books of one product type and with a recommendation list. On
 * creation it starts collecting the data source's (type, book) pairs and forwards only the
 * matching books into a replaying shared flow. It also requests the first page of 32
 * recommendations. All of this work runs on the injected dispatcher inside viewModelScope, so it
 * is cancelled when the view model is cleared. The nested Factory hands the type to the assisted
 * factory.
 */
package com.zenvivex.mirelia.ui.mybooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import assisted.DownloadedBooksAssistedFactory
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.mybooks.MyBooksDataSource2
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class DownloadedBooksViewModel @AssistedInject constructor(
    @Assisted private val type: ProductType,
    private val dataSource: MyBooksDataSource2,
    private val apiInterface: ApiInterface,
    @Named private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Keeps the last two books for late collectors. Because the oldest entry is dropped when the
     * buffer is full, emit never suspends the collecting coroutine.
     */
    private val _booksFlow = MutableSharedFlow<Book>(
        replay = 2,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val booksFlow = _booksFlow.asSharedFlow()

    /**
     * Replays the latest list to a collector that subscribes after the load finishes.
     */
    private val _recommendationsFlow = MutableSharedFlow<List<Book>>(replay = 1)
    val recommendationsFlow = _recommendationsFlow.asSharedFlow()

    init {
        viewModelScope.launch(dispatcher) {
            // Only books of this view model's type are forwarded
            dataSource.booksFlow().collect { (deliveryType, book) ->
                if (deliveryType == type) {
                    _booksFlow.emit(book)
                }
            }
        }
        loadRecommendations()
    }

    private fun loadRecommendations() {
        viewModelScope.launch(dispatcher) {
            apiInterface.recommendations(type = type.toString(), offset = 0, perPage = 32)
                .onSuccess {
                    // Recommendations are emitted only for a successful result whose response
                    // passes isSuccessful and has a non-null book list. Otherwise, collectors
                    // receive nothing.
                    if (it.isSuccessful()) it.books()?.let { books ->
                        _recommendationsFlow.emit(books)
                    }
                }
        }
    }

    fun delete(book: Book) {
        viewModelScope.launch(dispatcher) {
            // Runs in viewModelScope, so a delete still pending when the view model is cleared is
            // cancelled.
            dataSource.delete(book)
        }
    }

    class Factory(
        private val assistedFactory: DownloadedBooksAssistedFactory,
        private val type: ProductType
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns this view model whatever modelClass is asked for, which is why the cast is
            // unchecked.
            return assistedFactory.create(type) as T
        }
    }
}
