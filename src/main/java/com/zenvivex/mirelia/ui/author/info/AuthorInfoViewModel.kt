/*
 * Loads an author's page data and publishes it: the first page of ebooks, then the first page of
 * audiobooks, then the author details, each to its own replaying shared flow. loadData runs the
 * three requests one after another in a single coroutine on the injected dispatcher. A failed
 * request or a missing body emits nothing to that flow. Factory lets ViewModelProvider build the
 * model, passing the author through the assisted factory.
 */
package com.zenvivex.mirelia.ui.author.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.ShortBook
import com.zenvivex.mirelia.infrastructure.utils.ProductType

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import factory.AssistedFactoryOld

import javax.inject.Named

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class AuthorInfoViewModel
@AssistedInject
constructor(
    @Assisted private val author: Author,
    private val apiInterface: ApiInterface,
    @Named private val dispatcher: CoroutineDispatcher
) : ViewModel() {
    // With replay = 1 and DROP_OLDEST, emit never suspends, and a collector that subscribes later
    // receives only the newest (books, total) pair.
    private val _booksFlow = MutableSharedFlow<Pair<List<ShortBook>, Int>>(
        replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val booksFlow = _booksFlow.asSharedFlow()

    private val _audiobooksFlow = MutableSharedFlow<Pair<List<ShortBook>, Int>>(
        replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val audiobooksFlow = _audiobooksFlow.asSharedFlow()

    private val _authorFlow = MutableSharedFlow<Author>(
        replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val authorFlow = _authorFlow.asSharedFlow()

    private suspend fun loadInfo() {
        val response = apiInterface.getAuthor(authorId = author.id)

        if (response.isSuccess) {
            val info = response.getOrThrow()
            // A successful response with a null author leaves authorFlow without any value.
            info.author?.let {
                _authorFlow.emit(it)
            }
        }
    }

    private suspend fun loadItems(type: ProductType) {
        val response = apiInterface.getAuthorBooks(
            authorId = author.id,
            offset = 0,
            limit = itemsLimit,
            type = type.toString(),
        )

        if (response.isSuccess) {
            val result = response.getOrThrow()
            result.books?.let { books ->
                val total = result.paging?.total
                // Missing paging falls back to a total of 0, so 20 books with no paging emit
                // (books, 0).
                val bookTotal = books to (total ?: 0)

                // Any type other than EBOOKS goes to the audiobook flow.
                if (type == ProductType.EBOOKS) {
                    _booksFlow.emit(bookTotal)
                } else {
                    _audiobooksFlow.emit(bookTotal)
                }
            }
        }
    }

    fun loadData() {
        // Each call restarts from offset 0, and a slow first request delays the later two.
        viewModelScope.launch(dispatcher) {
            loadItems(ProductType.EBOOKS)
            loadItems(ProductType.AUDIOBOOKS)
            loadInfo()
        }
    }

    class Factory(
        private val assistedFactory: AssistedFactoryOld,
        private val author: Author
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked, so modelClass is ignored and the assisted factory's result is
            // returned as T.
            return assistedFactory.create(author) as T
        }
    }

    companion object {
        /**
         * Page size for each request; only the first page is fetched.
         */
        private const val itemsLimit = 20
    }
}
