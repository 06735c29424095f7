/*
 * Runs one search query against four remote endpoints and publishes each result list on its own
 * replaying shared flow. Every getBooks call cancels the previous search job before launching a
 * new one on the injected dispatcher. A null or empty query emits empty lists to all four flows,
 * and the prefixed flag picks the by-prefix endpoints or the plain ones. Each endpoint is queried
 * concurrently, and a failed request becomes an empty list rather than an error.
 */
package com.zenvivex.mirelia.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val apiInterface: ApiInterface,
    @Named("background") private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * A replay of 1 lets a collector that subscribes later receive the latest list straight away.
     */
    private val _audiobooksFlow = MutableSharedFlow<List<Any?>?>(replay = 1)
    val audiobooksFlow: SharedFlow<List<Any?>?> = _audiobooksFlow.asSharedFlow()

    private val _booksFlow = MutableSharedFlow<List<Any?>?>(replay = 1)
    val booksFlow: SharedFlow<List<Any?>?> = _booksFlow.asSharedFlow()

    private val _authorsFlow = MutableSharedFlow<List<Any?>?>(replay = 1)
    val authorsFlow: SharedFlow<List<Any?>?> = _authorsFlow.asSharedFlow()

    private val _readersFlow = MutableSharedFlow<List<Any?>?>(replay = 1)
    val readersFlow: SharedFlow<List<Any?>?> = _readersFlow.asSharedFlow()

    /**
     * Holds the running search so the next getBooks call can cancel it.
     */
    private var searchJob: Job? = null

    fun getBooks(query: String?, prefixed: Boolean) {
        // Cancelling first abandons the older query's pending requests, so the newer query's lists
        // take over.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(dispatcher) {
            // An empty query clears all result lists
            if (query.isNullOrEmpty()) {
                coroutineScope {
                    _audiobooksFlow.emit(emptyList())
                    _booksFlow.emit(emptyList())
                    _authorsFlow.emit(emptyList())
                    _readersFlow.emit(emptyList())
                }
                return@launch
            }

            if (prefixed) {
                getPrefixed(query)
            } else {
                getNoPrefixed(query)
            }
        }
    }

    private suspend fun getPrefixed(query: String) {
        // coroutineScope returns only after all four child launches finish, and an exception
        // thrown in one cancels the others.
        coroutineScope {
            launch {
                val response = apiInterface.searchBooksByPrefix(query, ProductType.AUDIOBOOKS.toString())
                // getOrNull gives null for a failed result, and a null books list also falls back
                // to emptyList, so this path never emits null.
                _audiobooksFlow.emit(response.getOrNull()?.books ?: emptyList())
            }
            launch {
                val response = apiInterface.searchBooksByPrefix(query, ProductType.EBOOKS.toString())
                _booksFlow.emit(response.getOrNull()?.books ?: emptyList())
            }
            launch {
                val response = apiInterface.searchAuthorsByPrefix(query)
                _authorsFlow.emit(response.getOrNull()?.authors ?: emptyList())
            }
            launch {
                val response = apiInterface.searchReadersByPrefix(query)
                // Reader results are read from the response's authors field.
                _readersFlow.emit(response.getOrNull()?.authors ?: emptyList())
            }
        }
    }

    private suspend fun getNoPrefixed(query: String) {
        // Same fan-out as getPrefixed, but calls the endpoints without the by-prefix variants.
        coroutineScope {
            launch {
                val response = apiInterface.searchBooks(query, ProductType.AUDIOBOOKS.toString())
                _audiobooksFlow.emit(response.getOrNull()?.books ?: emptyList())
            }
            launch {
                val response = apiInterface.searchBooks(query, ProductType.EBOOKS.toString())
                _booksFlow.emit(response.getOrNull()?.books ?: emptyList())
            }
            launch {
                val response = apiInterface.searchAuthors(query)
                _authorsFlow.emit(response.getOrNull()?.authors ?: emptyList())
            }
            launch {
                val response = apiInterface.searchReaders(query)
                _readersFlow.emit(response.getOrNull()?.authors ?: emptyList())
            }
        }
    }
}
