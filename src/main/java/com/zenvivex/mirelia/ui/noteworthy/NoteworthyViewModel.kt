/*
 * Loads book shelves for one product type from the API and publishes them to the UI through shared
 * flows. The shelves are recommendations, listening now, reading now and recent collections.
 * Construction resets the paging state and then starts the loads. Each loader runs in its own
 * coroutine on the injected dispatcher. On a successful body it advances that shelf's page,
 * appends the items to an accumulated list and emits the list with a last-page flag. Page numbers
 * and last-page flags live in two sparse arrays keyed by the companion constants, and the loadNext
 * methods read the flags before fetching again.
 */
package com.zenvivex.mirelia.ui.noteworthy

import android.util.SparseBooleanArray
import android.util.SparseIntArray
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import di.NoteworthyViewModelFactory
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * The product type is supplied per instance through assisted injection, while the API and
 * dispatcher come from the dependency graph.
 */
class NoteworthyViewModel
@AssistedInject
constructor(
    @Assisted
    private val type: ProductType,
    private val apiInterface: ApiInterface,
    @Named("dispatcher")
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {
    companion object {
        /**
         * Page counters start here so the first request asks for page -1 + 1 = 0, and the first
         * successful response raises the counter to 0, which triggers the list clear.
         */
        private const val defaultPage = -1
        private const val KEY_RECOMMENDATIONS = 0
        private const val KEY_LISTENING_NOW = 1
        private const val KEY_READING_NOW = 2
    }

    // Accumulated items per shelf; the flows emit these same list instances, not copies, so later
    // pages grow the list a collector already holds.
    private val mRecommendations = mutableListOf<Book>()
    private val mListeningNowBooks = mutableListOf<Book>()
    private val mReadingNowBooks = mutableListOf<Book>()

    // Last loaded page numbers for various shelves
    private val mPages = SparseIntArray()
    // Flags whether the last page of each shelf has been reached
    private val mLastPageFlags = SparseBooleanArray()

    // Created with no replay and no buffer, so a message emitted while nothing is collecting is
    // lost.
    private val _errorFlow = MutableSharedFlow<String>()
    val errorFlow: SharedFlow<String> = _errorFlow.asSharedFlow()

    // Replay 1 hands a new collector the latest shelf state, and DROP_OLDEST means emit never
    // suspends; the Boolean is the shelf's last-page flag.
    private val _recommendationsFlow =
        MutableSharedFlow<Pair<List<Book>, Boolean>>(
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
            replay = 1,
        )
    val recommendationsFlow: SharedFlow<Pair<List<Book>, Boolean>> = _recommendationsFlow.asSharedFlow()

    private val _readingNowFlow =
        MutableSharedFlow<Pair<List<Book>, Boolean>>(
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
            replay = 1,
        )
    val readingNowFlow: SharedFlow<Pair<List<Book>, Boolean>> = _readingNowFlow.asSharedFlow()

    private val _listeningNowFlow =
        MutableSharedFlow<Pair<List<Book>, Boolean>>(
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
            replay = 1,
        )
    val listeningNowFlow: SharedFlow<Pair<List<Book>, Boolean>> = _listeningNowFlow.asSharedFlow()

    // The Int is the server's paging total, or 0 when the body has no paging.
    private val _collectionsFlow =
        MutableSharedFlow<Pair<List<Book>, Int>>(
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
            replay = 1,
        )
    val collectionsFlow: SharedFlow<Pair<List<Book>, Int>> = _collectionsFlow.asSharedFlow()

    init {
        // Must run before loading: without it mPages has no entries, get returns 0, and the first
        // request would ask for page 1, skipping page 0.
        resetFlags()
        loadRemoteContent()
    }

    private fun getEditorsChoice(productType: ProductType) {
        viewModelScope.launch(dispatcher) {
            // Any type other than AUDIOBOOKS or EBOOKS throws here, inside the launched coroutine.
            val key =
                when (productType) {
                    ProductType.AUDIOBOOKS -> KEY_LISTENING_NOW
                    ProductType.EBOOKS -> KEY_READING_NOW
                    else -> throw RuntimeException("Unsupported key")
                }
            apiInterface.getEditorsChoice(productType.toString(), page = mPages[key] + 1)
                .onSuccess { body ->
                    if (body.success) {
                        mPages.inc(key)
                        val list = body.items
                        // True when the response has no items, meaning this shelf is treated as
                        // finished.
                        val isNotEmpty = list.isNullOrEmpty()
                        mLastPageFlags.put(key, isNotEmpty)
                        when (productType) {
                            ProductType.AUDIOBOOKS -> {
                                // The counter equals 0 only after the first page since a reset, so
                                // this clears stale items only when starting over.
                                if (mPages[key] == 0) {
                                    mListeningNowBooks.clear()
                                }
                                list?.let { mListeningNowBooks.addAll(it) }
                                _listeningNowFlow.emit(Pair(mListeningNowBooks, isNotEmpty))
                            }
                            ProductType.EBOOKS -> {
                                if (mPages[key] == 0) {
                                    mReadingNowBooks.clear()
                                }
                                list?.let { mReadingNowBooks.addAll(it) }
                                _readingNowFlow.emit(Pair(mReadingNowBooks, isNotEmpty))
                            }
                            else -> {}
                        }
                    } else {
                        // An unsuccessful body is reported as an empty message, leaving page and
                        // flags unchanged.
                        _errorFlow.emit("")
                    }
                }.onFailure { throwable ->
                    _errorFlow.emit(throwable.localizedMessage ?: "")
                }
        }
    }

    private fun getListeningNow() {
        getEditorsChoice(ProductType.AUDIOBOOKS)
    }

    private fun getReadingNow() {
        getEditorsChoice(ProductType.EBOOKS)
    }

    private fun getRecentCollections() {
        viewModelScope.launch(dispatcher) {
            // Requests at most 4 collections for the view model's type; nothing is emitted when
            // the body is unsuccessful or has no items.
            apiInterface.getCollections(type.toString(), 4)
                .onSuccess { body ->
                    if (body.success) {
                        val list = body.items
                        list?.let {
                            _collectionsFlow.emit(Pair(it, body.paging?.total ?: 0))
                        }
                    }
                }.onFailure { throwable ->
                    _errorFlow.emit(throwable.localizedMessage ?: "")
                }
        }
    }

    // Recommendations and collections load for every type; ANY loads both shelves, and types other
    // than ANY, AUDIOBOOKS and EBOOKS load neither.
    private fun loadRemoteContent() {
        getRecommendations()
        when (type) {
            ProductType.ANY -> {
                getListeningNow()
                getReadingNow()
            }
            ProductType.AUDIOBOOKS -> {
                getListeningNow()
            }
            ProductType.EBOOKS -> {
                getReadingNow()
            }
            else -> {}
        }
        getRecentCollections()
    }

    private fun resetFlags() {
        mPages.put(KEY_RECOMMENDATIONS, defaultPage)
        mPages.put(KEY_LISTENING_NOW, defaultPage)
        mPages.put(KEY_READING_NOW, defaultPage)
        // Flags start true, so the loadNext methods do nothing until a first page arrives with
        // items and sets its flag false.
        mLastPageFlags.put(KEY_RECOMMENDATIONS, true)
        mLastPageFlags.put(KEY_LISTENING_NOW, true)
        mLastPageFlags.put(KEY_READING_NOW, true)
    }

    // Public so the UI can start a fresh recommendations fetch; it requests the next page in sets
    // of 20 and does not check the last-page flag.
    fun getRecommendations() {
        viewModelScope.launch(dispatcher) {
            apiInterface.getRecommendations(
                productType = type.toString(),
                pageNumber = mPages[KEY_RECOMMENDATIONS] + 1,
                pageSize = 20,
            ).onSuccess { body ->
                if (body.success) {
                    mPages.inc(KEY_RECOMMENDATIONS)
                    if (mPages[KEY_RECOMMENDATIONS] == 0) {
                        mRecommendations.clear()
                    }
                    val list = body.items
                    list?.let {
                        mRecommendations.addAll(it)
                    }
                    // Null or empty items mark the end of recommendations.
                    mLastPageFlags.put(KEY_RECOMMENDATIONS, list.isNullOrEmpty())
                    _recommendationsFlow.emit(Pair(mRecommendations, mLastPageFlags[KEY_RECOMMENDATIONS]))
                } else {
                    _errorFlow.emit("")
                }
            }.onFailure { throwable ->
                _errorFlow.emit(throwable.localizedMessage ?: "")
            }
        }
    }

    // A missing key reads as 0 and becomes 1; present keys go up by one, for example -1 to 0.
    fun SparseIntArray.inc(key: Int) {
        put(key, get(key, 0) + 1)
    }

    // Only fetches while the shelf is not marked finished; two quick calls can both start, because
    // the flag changes only when a response arrives.
    fun loadNextListeningNowPage() {
        if (!mLastPageFlags[KEY_LISTENING_NOW]) {
            getListeningNow()
        }
    }

    fun loadNextReadingNowPage() {
        if (!mLastPageFlags[KEY_READING_NOW]) {
            getReadingNow()
        }
    }

    fun loadNextRecommendationsPage() {
        if (!mLastPageFlags[KEY_RECOMMENDATIONS]) {
            getRecommendations()
        }
    }

    // Clears the lists and resets counters to -1 before reloading, so every shelf starts again at
    // page 0.
    fun resetToFirstPage() {
        mRecommendations.clear()
        mListeningNowBooks.clear()
        mReadingNowBooks.clear()
        resetFlags()
        loadRemoteContent()
    }

    // Builds the view model through the assisted factory with the given type and ignores
    // modelClass, so the unchecked cast assumes NoteworthyViewModel was requested.
    class Factory(
        private val assistedFactory: NoteworthyViewModelFactory,
        private val type: ProductType,
    ) : ViewModelProvider.Factory {
        @Suppress("Unchecked_Cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = assistedFactory.create(type) as T
    }
}
