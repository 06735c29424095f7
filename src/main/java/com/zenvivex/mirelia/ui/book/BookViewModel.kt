/*
 * Loads one book's details, a paged list of recommendations and a list of similar books from
 * ApiInterface, and publishes each through a replaying shared flow so that late collectors still
 * get the latest value. Construction starts all three loads at once on the injected dispatcher
 * inside viewModelScope. getBookDetails replaces the held book with the server's copy and records
 * it as viewed, so saveRemote and later loads use that copy once it has arrived. Factory passes
 * the assisted book into the assisted factory.
 */
package com.zenvivex.mirelia.ui.book

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.mybooks.RemoteBooksDataSource
import com.zenvivex.mirelia.infrastructure.mybooks.ViewedBooksDataSource
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import factory.AssistedBookViewModelFactory
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class BookViewModel @AssistedInject constructor(
    @Assisted private var book: Book,
    private val apiInterface: ApiInterface,
    private val viewedBooksDataSource: ViewedBooksDataSource,
    private val remoteBooksDataSource: RemoteBooksDataSource,
    @Named private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    var isLastPage = false
        private set
    private var recommendationsJob: Job? = null
    private var totalObjects = 0
    /**
     * Starts at -1 so that the first request, which asks for page + 1, asks for page 0.
     */
    private var page = -1
    private val recommendations = mutableListOf<Book>()

    private val _bookInfoFlow = MutableSharedFlow<Book?>(replay = 1)
    val bookInfoFlow = _bookInfoFlow.asSharedFlow()

    private val _similarBooksFlow = MutableSharedFlow<List<Book>>(replay = 1)
    val similarBooksFlow = _similarBooksFlow.asSharedFlow()

    private val _recommendationsFlow = MutableSharedFlow<List<Book>>(replay = 1)
    val recommendationsFlow = _recommendationsFlow.asSharedFlow()

    init {
        getBookDetails()
        loadRecommendations()
        loadSimilar()
    }

    private fun loadRecommendations() {
        if (isLastPage) return
        // A request that is still running blocks a second call, so the same page is not fetched
        // twice.
        if (recommendationsJob != null && recommendationsJob!!.isActive) return

        recommendationsJob = viewModelScope.launch(dispatcher) {
            apiInterface.getRecommendations(book.id, book.productType.toString(), page + 1)
                .onSuccess { response ->
                    response.paging?.let {
                        // These values change only when the response carries paging; without it,
                        // they keep their previous values.
                        page = it.page
                        totalObjects = it.total
                    }
                    // A page-0 response clears the list, so a fresh first page replaces the old
                    // results instead of being appended to them.
                    if (page == 0) {
                        recommendations.clear()
                    }
                    response.books?.let { books ->
                        recommendations.addAll(books)
                    }
                    // For example, with total 25 and pages of 10, 10 and 5, the size reaches 25
                    // and further calls stop. If total stays 0, the first response already ends
                    // paging.
                    if (recommendations.size >= totalObjects)
                        isLastPage = true
                    _recommendationsFlow.emit(recommendations)
                }
        }
    }

    private fun loadSimilar() {
        viewModelScope.launch(dispatcher) {
            // Similar books are looked up in the other product type
            val nextType = when (book.productType) {
                ProductType.EBOOKS -> ProductType.AUDIOBOOKS
                else -> ProductType.EBOOKS
            }
            apiInterface.getRecommendations(book.id, nextType.toString(), 0)
                .onSuccess { response ->
                    if (!response.books.isNullOrEmpty()) {
                        // A null or empty result emits nothing, so similarBooksFlow keeps no value
                        // until a non-empty list arrives.
                        _similarBooksFlow.emit(response.books!!)
                    }
                }
        }
    }

    fun getBookDetails() {
        viewModelScope.launch(dispatcher) {
            apiInterface.getBook(book.id)
                .onSuccess { response ->
                    if (response.book == null) {
                        // Both a missing book and a failed call emit null, so collectors can tell
                        // that loading ended without details.
                        _bookInfoFlow.emit(null)
                        return@onSuccess
                    }
                    book = response.book!!
                    viewedBooksDataSource.save(book)
                    _bookInfoFlow.emit(book)
                }.onFailure {
                    _bookInfoFlow.emit(null)
                }
        }
    }

    fun saveRemote() {
        viewModelScope.launch(dispatcher) {
            // Saves whichever book is held when this is called, either the original book or the
            // refreshed one.
            remoteBooksDataSource.save(book)
        }
    }

    class Factory(
        private val assistedFactory: AssistedBookViewModelFactory,
        private val book: Book
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not consulted, and the assisted factory's result is cast to T.
            return assistedFactory.create(book) as T
        }
    }

}
