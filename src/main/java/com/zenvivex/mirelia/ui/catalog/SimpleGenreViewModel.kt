/*
 * Pages one genre's book list for one product type from ApiInterface and fetches the genre's first
 * 20 collections once. Construction starts the first book page and the collection load on the
 * injected dispatcher. Afterwards the UI calls loadNextBooksPage to extend the list, or
 * setBooksType to switch between popular and listening-now books, which restarts paging. Each
 * successful page is appended to books and the accumulated list is emitted on booksFlow, while
 * collectionsFlow carries the collections with their total. A failed page request rolls the page
 * counter back, so the same page is requested again.
 */
package com.zenvivex.mirelia.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.BooksResponse
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import factory.GenreViewModelAssistedFactory
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class SimpleGenreViewModel
@AssistedInject
constructor(
  @Assisted private val genre: Int,
  @Assisted private val type: ProductType,
  private val apiInterface: ApiInterface,
  @Named private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

  private var loadingJob: Job? = null
  private var totalBooksCount: Int = 0
  // -1 means no page has been requested yet; loadBooks increments before launching, so the first
  // request asks for page 0.
  private var currentBooksPage: Int = -1
  private val books: MutableList<Book> = mutableListOf()
  // 1 loads popular books, 2 loads books listened to right now
  private var booksType: Int = 2

  private val _collectionsFlow = MutableSharedFlow<Pair<List<Any>, Int>>(replay = 1)
  val collectionsFlow = _collectionsFlow.asSharedFlow()

  private val _booksFlow = MutableSharedFlow<List<Book>>(replay = 1)
  val booksFlow = _booksFlow.asSharedFlow()

  init {
    loadBooks()
    viewModelScope.launch(dispatcher) { loadCollections() }
  }

  private suspend fun booksLoaded(response: BooksResponse) {
    response.items?.let { books.addAll(it) }
    // The total is overwritten on every page; a response without paging sets it to 0, so
    // isLastPage then reports true.
    totalBooksCount = response.paging?.total ?: 0
    _booksFlow.emit(books)
  }

  private fun loadBooks() {
    // Only one page request runs at a time; a call made while one is pending is dropped without
    // moving the page counter.
    if (loadingJob?.isActive == true) {
      return
    }

    currentBooksPage++

    loadingJob =
      viewModelScope.launch(dispatcher) {
        if (booksType == 1) {
          loadPopularBooks()
        } else if (booksType == 2) {
          loadListeningNowBooks()
        }
      }
  }

  private suspend fun loadCollections() {
    val result = apiInterface.getCollections(genre, type.toString(), 0, 20)

    if (result.isSuccess) {
      val response = result.getOrThrow()
      val collections = response.items ?: emptyList()
      val total = response.paging?.total ?: 0

      _collectionsFlow.emit(Pair<List<Any>, Int>(collections, total))
    }
  }

  private suspend fun loadListeningNowBooks() {
    val result = apiInterface.getListeningNowBooks(genre, type.toString(), currentBooksPage, 20)

    if (result.isSuccess) {
      val response = result.getOrThrow()
      booksLoaded(response)
    } else {
      // Undoes the increment made in loadBooks so the next loadNextBooksPage call asks for this
      // same page again.
      currentBooksPage--
    }
  }

  private suspend fun loadPopularBooks() {
    val result = apiInterface.getPopularBooks(genre, type.toString(), currentBooksPage, 20)

    if (result.isSuccess) {
      val response = result.getOrThrow()
      booksLoaded(response)
    } else {
      currentBooksPage--
    }
  }

  fun isLastPage(): Boolean {
    // While the first request is pending totalBooksCount is 0, so this is true and no next page
    // loads; if that request fails the page counter is back at -1 and loading may be retried. With
    // 40 books and a total of 45 it is false; one more page gives 60 and ends paging.
    return (currentBooksPage >= 0 && books.size >= totalBooksCount)
  }

  fun loadNextBooksPage() {
    if (isLastPage()) {
      return
    }

    loadBooks()
  }

  fun getBooksType(): Int {
    return booksType
  }

  fun setBooksType(booksType: Int) {
    this.booksType = booksType

    if (loadingJob?.isActive == true) {
      // The old list's pending request is cancelled before the list is cleared and paging restarts
      // from page 0 with the new type.
      loadingJob?.cancel()
    }

    books.clear()

    currentBooksPage = -1

    loadBooks()
  }

  class Factory(
    private val assistedFactory: GenreViewModelAssistedFactory,
    private val genre: Int,
    private val type: ProductType,
  ) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // Whatever modelClass is requested, this returns the assisted-factory instance for this
      // genre and type, cast to T.
      return assistedFactory.create(genre, type) as T
    }
  }
}
