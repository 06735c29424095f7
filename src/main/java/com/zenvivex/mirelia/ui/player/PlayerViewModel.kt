/*
 * Backs the player screen for a single book by turning local broadcasts from the download manager
 * and the player service into flows the UI can collect. It also loads book details, chapters and
 * the ad-token check through coroutines on the injected dispatcher. The `book`, `currentPosition`
 * and `chapters` fields are shared across calls. `loadBookData` can replace `book`, and chapter
 * labels are emitted only after `loadChapters` has filled `chapters`. Receivers are registered in
 * `init` and must be unregistered in `onCleared`.
 */
package com.zenvivex.mirelia.ui.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.infrastructure.storage.BookmarksManager
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.Logger
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.google.gson.Gson

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext

import factories.BookAssistedFactory

import java.io.FileOutputStream

import javax.inject.Named

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * `book` is a `var` because `loadBookData` swaps in the server copy, and later reads of `book.id`
 * and `book.duration` then see that copy.
 */
class PlayerViewModel
@AssistedInject
constructor(
    @Assisted private var book: Book,
    @param:ApplicationContext private val appContext: Context,
    private val bookmarksManager: BookmarksManager,
    private val user: User,
    private val apiInterface: ApiInterface,
    private val booksManager: BooksManager,
    private val prefUtils: PrefUtils,
    @Named private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    // The unchecked cast ignores `modelClass`, so this factory is only valid when the caller asks
    // for this ViewModel's class.
    class Factory(private val assistedFactory: BookAssistedFactory, private val book: Book) :
            ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return assistedFactory.create(book) as T
        }
    }

    // These are the three kinds of value published on `downloadFlow`.
    sealed class DownloadState

    data class Downloading(val progress: Int) : DownloadState()

    class Completed : DownloadState()

    class Stopped : DownloadState()

    // `position` comes from the service's "seconds" extra, and `duration` is `book.duration` as
    // stored on the book.
    data class Position(val position: Int, val duration: Int)

    // `ignoreSeeking` is passed through unchanged from `updateCurrentChapterLabel`, and the
    // broadcast path always sends false.
    data class ChapterName(val chapterIndex: Int, val chapterName: String?, val ignoreSeeking: Boolean)

    // The request flags are echoed back so that the collector knows whether to start playback or
    // load book data once the token check ends.
    data class AdTokenResult(
        val success: Boolean,
        val startPlayback: Boolean,
        val shouldLoadBookData: Boolean
    )

    // This stays null until `loadChapters` succeeds, and while it is null
    // `updateCurrentChapterLabel` does nothing.
    var chapters: ChaptersListResponse? = null
        private set

    // Flows with `replay = 1` hand the latest value to collectors that subscribe late. Flows
    // without replay drop any value emitted while nothing is collecting.
    private val _bookFlow = MutableSharedFlow<Book>(replay = 1)

    val bookFlow = _bookFlow.asSharedFlow()

    private val _errorFlow = MutableSharedFlow<Throwable>()

    val errorFlow = _errorFlow.asSharedFlow()

    private val _positionFlow = MutableSharedFlow<Position>()

    val positionFlow = _positionFlow.asSharedFlow()

    private val _downloadFlow = MutableSharedFlow<DownloadState>()

    val downloadFlow = _downloadFlow.asSharedFlow()

    private val _chapterNameFlow = MutableSharedFlow<ChapterName>(replay = 1)

    val chapterNameFlow = _chapterNameFlow.asSharedFlow()

    private val _chaptersFlow = MutableSharedFlow<ChaptersListResponse>(replay = 1)

    val chaptersFlow = _chaptersFlow.asSharedFlow()

    private val _adTokenFlow = MutableSharedFlow<AdTokenResult>(replay = 1)

    val adTokenFlow = _adTokenFlow.asSharedFlow()

    // This holds the Boolean playing flag. As a StateFlow it does not re-emit a value equal to the
    // current one.
    private val _playerStateFlow = MutableStateFlow(PlayerService.initialPlayingState())
    val playerStateFlow = _playerStateFlow.asStateFlow()

    private val downloadBroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val bookId: Int = book.id
                    when (intent.action) {
                        // A missing progress extra is reported as 0.
                        DownloadManager.DownloadActions.progressAction(bookId) -> {
                            viewModelScope.launch(dispatcher) {
                                _downloadFlow.emit(
                                        Downloading(intent.getIntExtra("dlmgr.progress", 0))
                                )
                            }
                        }
                        DownloadManager.DownloadActions.stateAction(bookId) -> {
                            viewModelScope.launch(dispatcher) {
                                // A true state extra means `Completed`. A false or missing extra
                                // means `Stopped`.
                                if (intent.getBooleanExtra("dlmgr.dlst", false)) {
                                    _downloadFlow.emit(Completed())
                                } else {
                                    _downloadFlow.emit(Stopped())
                                }
                            }
                        }
                    }
                }
            }

    private val playerServiceEventsReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        "playerStateChanged" -> {
                            viewModelScope.launch(dispatcher) {
                                _playerStateFlow.emit(intent.getBooleanExtra("isPlaying", false))
                            }
                        }
                        "playerPositionChanged" -> {
                            // The Long seconds value is narrowed to Int, and a missing extra gives
                            // 0.
                            val newPosition = intent.getLongExtra("seconds", 0).toInt()
                            // The field is set synchronously, so the label update below and any
                            // later reads use the new position.
                            currentPosition = newPosition
                            viewModelScope.launch(dispatcher) {
                                _positionFlow.emit(Position(currentPosition, book.duration))
                            }
                            updateCurrentChapterLabel(currentPosition, false)
                        }
                    }
                }
            }

    // This is seeded from the stored last position. It is declared before `init`, so it is set
    // before either receiver is registered.
    var currentPosition: Int = booksManager.getLastPosition(book.id)

    // The download filter is built with the book id at construction time, so broadcasts for
    // another id are never delivered here. The bookmarks fetch starts at once and its result is
    // not collected by this class.
    init {
        val localBroadcastManager = LocalBroadcastManager.getInstance(appContext)
        localBroadcastManager.registerReceiver(
                downloadBroadcastReceiver,
                IntentFilter().also {
                    it.addAction(DownloadManager.DownloadActions.progressAction(book.id))
                    it.addAction(DownloadManager.DownloadActions.stateAction(book.id))
                }
        )
        localBroadcastManager.registerReceiver(
                playerServiceEventsReceiver,
                IntentFilter().also {
                    it.addAction("playerStateChanged")
                    it.addAction("playerPositionChanged")
                }
        )
        viewModelScope.launch(dispatcher) { bookmarksManager.fetchBookmarks(book.id) }
    }

    // The bookmark is built and saved inside the coroutine, so the call returns before the save
    // finishes.
    fun addBookmark(name: String, position: Double) {
        viewModelScope.launch(dispatcher) {
            val bookmark = Bookmark()
            bookmark.name = name
            bookmark.position = position
            bookmarksManager.addBookmark(book.id, bookmark)
        }
    }

    // Returns null when the file is missing, is empty, or fails to parse. It reads the file on the
    // calling thread.
    fun getChaptersFromFile(): ChaptersListResponse? {
        val chaptersFile = book.getChaptersFile(appContext, booksManager, prefUtils)
        var response: ChaptersListResponse? = null
        if (chaptersFile.exists() && chaptersFile.length() != 0L) {
            try {
                response = Gson()
                        .fromJson(
                                chaptersFile.bufferedReader().use { it.readText() },
                                ChaptersListResponse::class.java
                        )
            } catch (e: Exception) {
                // an unreadable chapters file yields no chapters
            }
        }
        return response
    }

    // On a successful response with a book, the book is replaced and re-emitted. A position is
    // then emitted so the UI picks up the new duration. Any exception in the result goes to
    // `errorFlow`, but a response with `success` false and no exception emits nothing.
    fun loadBookData() {
        viewModelScope.launch(dispatcher) {
            val result = apiInterface.getBook(book.id)
            val response = result.getOrNull()
            if (response != null && response.success) {
                response.book?.let {
                    book = it
                    _bookFlow.emit(book)
                    _positionFlow.emit(Position(currentPosition, book.duration))
                }
            }
            result.exceptionOrNull()?.let { _errorFlow.emit(it) }
        }
    }

    // In storage state 2 only the local file is used. The method returns even if the file gives
    // nothing, so the API is not tried. In any other state the API result is emitted, the label is
    // updated and the JSON is cached to the chapters file.
    fun loadChapters() {
        viewModelScope.launch(dispatcher) {
            // storage state 2: chapters are read from the local file
            if (book.getStorageState(appContext, booksManager, prefUtils) == 2
            ) {
                getChaptersFromFile()?.let {
                    chapters = it
                    _chaptersFlow.emit(chapters!!)
                    updateCurrentChapterLabel(currentPosition, false)
                }
                return@launch
            }

            val result = apiInterface.getChapters(book.id)

            result.getOrNull()?.let { response ->
                chapters = response
                _chaptersFlow.emit(chapters!!)
                updateCurrentChapterLabel(currentPosition, false)
                val chaptersFile = book.getChaptersFile(appContext, booksManager, prefUtils)
                // Write failures are swallowed, so a failed cache leaves the in-memory chapters
                // intact.
                runCatching {
                    withContext(Dispatchers.IO) {
                        FileOutputStream(chaptersFile).use {
                            it.write((Gson().toJson(chapters).toByteArray()))
                        }
                    }
                }
            }
                    ?: run {
                        // A failed fetch is only logged, and `chaptersFlow` keeps its previous
                        // replayed value.
                        result.exceptionOrNull()?.let {
                            Logger.logError(this@PlayerViewModel, "Error retrieving chapters: $it")
                        }
                    }
        }
    }

    // Both receivers are unregistered here. Without this, `LocalBroadcastManager` would keep
    // references to this ViewModel after it is cleared.
    override fun onCleared() {
        val lbm = LocalBroadcastManager.getInstance(appContext)
        lbm.unregisterReceiver(downloadBroadcastReceiver)
        lbm.unregisterReceiver(playerServiceEventsReceiver)
        super.onCleared()
    }

    fun requestAdToken(startPlayback: Boolean, shouldLoadBookData: Boolean) {
        viewModelScope.launch(dispatcher) {
            // A null answer from `isAdTokenAvailable` is treated as no token.
            val success = user.isAdTokenAvailable("player_screen") ?: false
            _adTokenFlow.emit(AdTokenResult(success, startPlayback, shouldLoadBookData))
        }
    }

    // `position` is in seconds and is scaled to milliseconds for the lookup, so 75 becomes 75000.
    // An index of -1 or a null chapter emits nothing, which leaves the last replayed label in
    // place.
    fun updateCurrentChapterLabel(position: Int, ignoreSeeking: Boolean) {
        chapters?.let {
            // get current chapter index
            val currentChapterIndex = it.getChapterIndex(position * 1000)
            if (currentChapterIndex != -1) {
                it.getChapter(currentChapterIndex)?.let { chapter ->
                    viewModelScope.launch(dispatcher) {
                        _chapterNameFlow.emit(ChapterName(currentChapterIndex, chapter.name, ignoreSeeking))
                    }
                }
            }
        }
    }
}
