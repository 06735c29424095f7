package app.noteworthy

import android.util.SparseBooleanArray
import android.util.SparseIntArray
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The noteworthy feed of one content type: recommendations ("items"), the editors' choice shelves
 * of audiobooks and ebooks, and the recent collections. NoteworthyFragment collects the flows and
 * asks for further pages through [loadReadingNow] and [fetchOnce].
 */
class NoteworthyViewModel(
    val contentType: ContentType,
    private val api: ApiInterface,
    coroutineContext: CoroutineContext,
) : ViewModel() {
    val ioDispatcher: CoroutineContext = coroutineContext

    val loadedItems = mutableListOf<Book>()
    val loadedAudiobooks = mutableListOf<Book>()
    val loadedEbooks = mutableListOf<Book>()

    /** Last loaded page of each shelf (0 items, 1 audiobooks, 2 ebooks); -1 before the first. */
    val pageOffsets = SparseIntArray()

    /** True while a shelf must not load another page: before its first answer and after its last. */
    val loadingFlags = SparseBooleanArray()

    // Replay 1 lets a view created later still get the latest state of each section.
    val trendingItems = MutableSharedFlow<Pair<List<Any>?, Boolean>>(1, 0, BufferOverflow.DROP_OLDEST)
    val readingNowItems = MutableSharedFlow<Pair<List<Any>?, Boolean>>(1, 0, BufferOverflow.DROP_OLDEST)
    val listeningNowItems = MutableSharedFlow<Pair<List<Any?>?, Boolean>>(1, 0, BufferOverflow.DROP_OLDEST)
    val books = MutableSharedFlow<Pair<List<Any?>?, Any>>(1, 0, BufferOverflow.DROP_OLDEST)
    val errorData = MutableSharedFlow<String>(0, 1, BufferOverflow.DROP_OLDEST)

    init {
        for (key in 0..2) {
            pageOffsets.put(key, -1)
            loadingFlags.put(key, true)
        }
        loadAll()
    }

    /** Loads the first page of every section the content type shows. */
    fun loadAll() {
        viewModelScope.launch(ioDispatcher) { loadReadingNow() }
        when (contentType) {
            ContentType.ANY -> {
                viewModelScope.launch(ioDispatcher) { fetchOnce(ContentType.AUDIOBOOKS) }
                viewModelScope.launch(ioDispatcher) { fetchOnce(ContentType.EBOOKS) }
            }
            ContentType.AUDIOBOOKS, ContentType.EBOOKS -> viewModelScope.launch(ioDispatcher) { fetchOnce(contentType) }
        }
        viewModelScope.launch(ioDispatcher) { loadCollections() }
    }

    /** Next page of recommendations (section 0). */
    suspend fun loadReadingNow() {
        loadingFlags.put(0, true)
        api.getRecommendations(contentType.toString(), pageOffsets.get(0) + 1, 20)
            .onSuccess { body ->
                if (body == null) {
                    errorData.emit("")
                    return
                }
                pageOffsets.put(0, pageOffsets.get(0) + 1)
                if (pageOffsets.get(0) == 0) loadedItems.clear()
                val list = body.getBooks()
                list?.let { loadedItems.addAll(it) }
                // An empty page is the last one and stops further paging.
                val hasMore = !list.isNullOrEmpty()
                loadingFlags.put(0, !hasMore)
                trendingItems.emit(Pair(ArrayList<Any>(loadedItems), hasMore))
            }.onFailure { errorData.emit(it.localizedMessage ?: "") }
    }

    /** Next page of the editors' choice shelf of [type]: 1 audiobooks, 2 ebooks. */
    suspend fun fetchOnce(type: ContentType) {
        val key = if (type == ContentType.EBOOKS) 2 else 1
        val loaded = if (key == 2) loadedEbooks else loadedAudiobooks
        loadingFlags.put(key, true)
        api.getEditorsChoice(type.toString(), pageOffsets.get(key) + 1)
            .onSuccess { body ->
                if (body == null) {
                    errorData.emit("")
                    return
                }
                pageOffsets.put(key, pageOffsets.get(key) + 1)
                if (pageOffsets.get(key) == 0) loaded.clear()
                val list = body.getBooks()
                list?.let { loaded.addAll(it) }
                val hasMore = !list.isNullOrEmpty()
                loadingFlags.put(key, !hasMore)
                if (key == 2) {
                    readingNowItems.emit(Pair(ArrayList<Any>(loaded), hasMore))
                } else {
                    listeningNowItems.emit(Pair(ArrayList<Any?>(loaded), hasMore))
                }
            }.onFailure { errorData.emit(it.localizedMessage ?: "") }
    }

    /** The four most recent collections and the total count. */
    private suspend fun loadCollections() {
        api.getCollections(contentType.toString(), 0, 4)
            .onSuccess { body ->
                val list: List<Collection> = body?.getCollection() ?: return
                books.emit(Pair(list, body.paging?.countAll ?: 0))
            }.onFailure { errorData.emit(it.localizedMessage ?: "") }
    }
}
