/*
 * Loads one collection's details and pages through its books from the API on the injected
 * dispatcher. Results go out through shared flows that replay the latest value to new collectors.
 * Paging state lives in `currentPage`, the `books` list and `totalObjects`, and `loadNextPage`
 * reads and updates all three. `Factory` passes the collection id into the assisted factory.
 */
package com.zenvivex.mirelia.ui.collections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import factories.ViewModelFactory
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CollectionViewModel @AssistedInject constructor(
    @Assisted private val collection: Int,
    private val apiInterface: ApiInterface,
    @Named private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * With replay 1 and DROP_OLDEST, emit never suspends, and a collector that arrives late still
     * gets the newest value.
     */
    private val _collectionFlow =
        MutableSharedFlow<Collection>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val collectionFlow: SharedFlow<Collection> = _collectionFlow.asSharedFlow()

    private val _booksFlow =
        MutableSharedFlow<List<Book>>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val booksFlow: SharedFlow<List<Book>> = _booksFlow.asSharedFlow()

    private var loadingJob: Job? = null
    /**
     * Starts at -1 so the first request asks for page 0, and `isFirstPage` only turns true once
     * page 0 has arrived.
     */
    private var currentPage = -1
    private val books = arrayListOf<Book>()
    /**
     * Starts at MAX_VALUE so `isLastPage` stays false until a response reports the real total.
     */
    private var totalObjects = Int.MAX_VALUE

    fun getCollectionInfo() {
        viewModelScope.launch(dispatcher) {
            apiInterface.getCollection(collection).onSuccess { response ->
                response.collection?.let { collection -> _collectionFlow.emit(collection) }
            }
        }
    }

    fun isFirstPage() = currentPage == 0

    fun isLastPage() = books.size >= totalObjects

    fun loadNextPage() {
        if (isLastPage()) return
        // Skips the call while a load is running, so the same page is not requested twice and its
        // books are not appended twice.
        if (loadingJob?.isActive == true) {
            return
        }

        loadingJob = viewModelScope.launch(dispatcher) {
            // Asks for the page after the last one received; after page 0 it asks for 1. Failed
            // calls leave all state unchanged.
            apiInterface.getCollectionBooks(collection, currentPage + 1).onSuccess { response ->
                response.paging?.let {
                    currentPage = it.page
                    totalObjects = it.total
                }
                response.books?.let { newBooks -> books.addAll(newBooks) }

                // Emits every book gathered so far, not just the new page.
                _booksFlow.emit(books)
            }
        }
    }

    /**
     * Hands the stored collection id to the assisted factory, then casts the result to the
     * requested type.
     */
    class Factory(
        private val assistedFactory: ViewModelFactory,
        private val collection: Int
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            assistedFactory.create(collection) as T
    }
}
