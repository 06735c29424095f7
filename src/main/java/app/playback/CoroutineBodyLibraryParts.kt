package app.playback

import com.zenvivex.mirelia.infrastructure.fcm.MireliaFcmService
import com.zenvivex.mirelia.ui.widgets.FavoriteButton
import com.google.android.gms.internal.measurement.x5_2
import app.paging.AdRequestSource
import app.paging.RefreshType
import app.stats.StatsSender
import app.bookmark.PreferenceStore
import app.book.BooksViewModel as SingleBookViewModel
import app.billing.ContentType
import app.ui.author.AuthorViewModel
import app.collections.BookListAdapter
import app.collections.HomeAdapter
import app.mybooks.BooksViewModel as MyBooksViewModel
import app.catalog.RemoteBooksDataSource
import app.catalog.HistoryCollection
import app.catalog.LocalCollection
import app.catalog.FavoritesDataSource
import app.catalog.PurchaseCatalog
import app.search.BooksViewModel as SearchBooksViewModel
import app.billing.SyncCoordinator
import app.billing.AppStartupManager
import app.bookmark.ProgressSyncManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

// Out of the build: the kinds of app/playback/CoroutineBody.kt that no build file constructs (player
// session, favourite button, stats, paging, preferences, progress and counter sync, author and book
// pages, adapters, FCM, data-source refreshes, search lists), moved out unchanged; kind 12, which the
// my-books view model starts, stays there.
// Bodies of several coroutines, picked by [kind]; [captured] is the object each one works on.
class CoroutineBody(
    var captured: Any?,
    val kind: Int
) : suspend (Any?) -> Any? {

    constructor(source: AdRequestSource?) : this(null, 3)

    /**
     * Each branch casts captured to its own type, so a mismatched kind and object throws
     * ClassCastException. Only kind 4 returns a result; all other branches return Unit.
     */
    override suspend fun invoke(receiver: Any?): Any? {
        when (kind) {
            0 -> {
                val session = captured as PlayerSession
                session.playingFlow.value = true
            }
            1 -> {
                val favoriteButton = captured as FavoriteButton
                val source = favoriteButton.favoritesDataSource
                // collect suspends until the flow completes or this coroutine is cancelled, so
                // this branch keeps running for the life of the flow.
                source.changes.collect(ChangeCollector(2, favoriteButton))
            }
            2 -> {
                val sender = captured as StatsSender
                // delay returns at once for a zero or negative value, so the flush runs
                // immediately when the clock yields no wait.
                val delayMs = sender.clock.now(sender.lastSentSeconds.get())
                delay(delayMs)
                StatsSender.flushPending(sender)
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val collector = receiver as FlowCollector<Boolean>
                val type: RefreshType? = null
                collector.emit(type == RefreshType.LAUNCH_INITIAL_REFRESH)
            }
            4 -> {
                val store = captured as PreferenceStore
                // Uses only the first snapshot, and falls back to an empty map when the flow
                // completes without emitting.
                return store.dataStore.data.firstOrNull()?.asMap() ?: emptyMap()
            }
            5 -> {
                val m = captured as ProgressSyncManager
                // Cancelling during the wait skips the flush entirely.
                delay(m.requestTimeout)
                ProgressSyncManager.flushPendingIds(m)
            }
            6 -> {
                val sync = captured as SyncCoordinator
                // Stores one millisecond before the current wall-clock time, e.g. 1000 becomes
                // 999.
                sync.params.write(x5_2.k("dt"), System.currentTimeMillis() - 1)
            }
            7 -> {
                val manager = captured as AppStartupManager
                val analyticsHelper = manager.firebaseAnalyticsHelper
                analyticsHelper.sync()
            }
            8 -> {
                val viewModel = captured as AuthorViewModel
                viewModel.loadBooks(ContentType.EBOOKS)
                viewModel.loadBooks(ContentType.AUDIOBOOKS)
                viewModel.fetchAuthor()
            }
            9 -> {
                val viewModel = captured as SingleBookViewModel
                val repository = viewModel.remoteBooksDataSource
                val book = viewModel.book
                repository.addBook(book)
            }
            10 -> {
                val adapter = captured as BookListAdapter
                adapter.reloadEvents.emit(true)
            }
            11 -> {
                val m = captured as HomeAdapter
                m.reloadEvents.emit(true)
            }
            12 -> {
                val m = captured as MyBooksViewModel
                val source = m.dataSource
                // As in kind 1, this collection runs until the flow ends or the coroutine is
                // cancelled.
                source.changes.collect(ChangeCollector(15, m))
            }
            13 -> {
                val service = captured as MireliaFcmService
                val analyticsHelper = service.firebaseAnalyticsHelper
                analyticsHelper.sync()
            }
            14 -> {
                val source = captured as LocalCollection
                source.refresh()
            }
            15 -> {
                val dataSource = captured as FavoritesDataSource
                dataSource.refresh()
            }
            16 -> {
                val catalog = captured as PurchaseCatalog
                catalog.refresh()
            }
            17 -> {
                val source = captured as RemoteBooksDataSource
                source.refresh()
            }
            18 -> {
                val source = captured as HistoryCollection
                source.refresh()
            }
            else -> {
                val model = captured as SearchBooksViewModel
                // The four lists are cleared in this order, and each emit may suspend until
                // collectors take it.
                model.bookList.emit(emptyList())
                model.authorList.emit(emptyList())
                model.readerList.emit(emptyList())
                model.seriesList.emit(emptyList())
            }
        }
        return Unit
    }
}
