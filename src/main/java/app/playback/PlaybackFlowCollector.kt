package app.playback

import app.ads.PlayerMode
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.paging.PagingData
import authorbooks.AuthorBooksFragment
import billing.AdapterUtils
import app.catalog.ProductCatalog
import app.chapters.BookPlayerViewModel
import app.chapters.BookmarkComparator
import app.chapters.ChaptersFragment
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.login.ConnectivityViewModel
import app.mybooks.BooksViewModel
import tasks.IdleTask
import tasks.TaskRunner

/**
 * Flow collector whose behaviour is selected by [caseIndex]; [source] is the object it works on.
 */
class PlaybackFlowCollector<T>(val caseIndex: Int, val source: Any?) : FlowCollector<T> {

    /**
     * Channel-backed collectors always use case 4, which forwards each value to the channel
     * unchanged.
     */
    constructor(channel: SendChannel<T>) : this(4, channel)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // Each case casts source and value to the types it expects, so a caseIndex paired with the
        // wrong source or value type throws ClassCastException.
        when (caseIndex) {
            0 -> {
                val controller = source as MediaPlaybackController
                val message = value as PlayerMessage
                if (message is PlayingMessage) {
                    controller.playerScope.launch {
                        // Progress is broadcast on every PlayingMessage, whether playback started
                        // or stopped.
                        controller.broadcastPosition()
                    }
                    if (message.playing) {
                        // At most one timer runs per controller; a repeated playing message must
                        // not start a second ticker.
                        if (controller.progressTimer == null) {
                            // false makes the timer thread non-daemon, so it keeps running until
                            // cancelled.
                            val timer = Timer("playbackProgressTimer", false)
                            // First run is immediate, then every 1000 ms
                            // (TimeUnit.SECONDS.toMillis(1)).
                            timer.scheduleAtFixedRate(
                                PositionTimerTask(controller),
                                0,
                                TimeUnit.SECONDS.toMillis(1)
                            )
                            controller.progressTimer = timer
                        }
                    } else {
                        // A cancelled Timer cannot be rescheduled, so the reference is cleared and
                        // the next playing message builds a new one.
                        controller.progressTimer?.cancel()
                        controller.progressTimer = null
                    }
                } else if (message is PlaybackEndMessage) {
                    controller.broadcastPosition()
                }
            }
            1 -> handlePlayerEvent(value as PlayerMessage)
            // send suspends until the channel accepts the value and throws if the channel is
            // closed.
            4 -> {
                (source as SendChannel<T>).send(value)
            }
            7 -> {
                val items = value as PagingData<Book>
                val fragment = source as AuthorBooksFragment
                fragment.booksAdapter.submitData(items)
            }
            8 -> {
                val taskRunner = source as TaskRunner
                // Sync runs only while the current state is not an IdleTask.
                if (taskRunner.stateRef.current() !is IdleTask) {
                    taskRunner.sync(true)
                }
            }
            15 -> {
                val pair = value as Pair<Any?, List<Book>>
                val viewModel = source as BooksViewModel
                // Identity comparison: only the exact bookType instance matches, and pages for any
                // other type are dropped.
                if (pair.first === viewModel.bookType) {
                    viewModel.pagesChannel.emit(pair.second)
                }
            }
            18 -> {
                val list = value as List<Any>
                val adapter = (source as ChaptersFragment).chapterAdapter
                val itemCount = adapter.itemCount
                adapter.items = list
                AdapterUtils.notifyChanged(adapter, 0, adapter.itemCount, itemCount)
            }
            19 -> {
                val pair = value as Pair<*, *>
                // Any Number is accepted; toInt truncates wider values.
                val bookId = (pair.first as Number).toInt()
                val bookmarksViewModel = source as BookPlayerViewModel
                if (bookId == bookmarksViewModel.book.id) {
                    // Bookmarks are sorted with BookmarkComparator before they are emitted.
                    bookmarksViewModel.events.emit((pair.second as Iterable<Bookmark>).sortedWith(BookmarkComparator()))
                }
            }
            21 -> {
                val pair = value as Pair<Any?, List<Book>?>
                val viewModel = source as ConnectivityViewModel
                if (pair.first === viewModel.bookType) {
                    viewModel.events.emit(pair.second)
                }
            }
        }
    }

    /**
     * Handles player messages for the PlaybackPresenter held in source.
     */
    suspend fun handlePlayerEvent(message: PlayerMessage) {
        val presenter = source as PlaybackPresenter
        val helper = presenter.configHelper
        val user = presenter.user
        val book = presenter.book
        when (message) {
            is PlayerSpeedMessage -> presenter.playbackSpeed = message.speed
            is PlaybackPositionEvent -> {
                presenter.recordProgress(false)
                // The free-listening accounting applies only to unpurchased books without an
                // active subscription.
                if (!book.purchased) {
                    if (!user.prefUtils.isSubscriptionActive) {
                        val dialogs = presenter.purchaseDialogsHelper
                        dialogs.isResumed = true
                        val dialogPrefs = dialogs.prefUtils
                        // Each position event adds one to the stored listened_seconds counter.
                        dialogPrefs.setLong(dialogPrefs.getLong("listened_seconds") + 1L, "listened_seconds")
                        // TRUE when connected and consumeFreeSeconds returns zero or less.
                        val success =
                            if (helper.connected && presenter.adsManager.consumeFreeSeconds(1, PlayerMode.PLAYER) <= 0) java.lang.Boolean.TRUE else java.lang.Boolean.FALSE
                        // Force a pause on the ads check result or a changed subscription state
                        val shouldPause = success == java.lang.Boolean.TRUE || presenter.isSubscribed && !user.prefUtils.isSubscriptionActive || !presenter.isSubscribed && user.prefUtils.isSubscriptionActive
                        if (shouldPause) {
                            LocalBroadcastManager.getInstance(presenter.context)
                                .sendBroadcast(Intent("player.command").apply {
                                    putExtra("player.command", "player.force_pause")
                                    // Inside this branch the subscription is inactive, so the
                                    // extra is omitted only when the presenter still recorded a
                                    // subscription.
                                    if (!presenter.isSubscribed || user.prefUtils.isSubscriptionActive) {
                                        putExtra("free_seconds_depleted", true)
                                    }
                                })
                        }
                    }
                }
                // Updated after the comparison above, so the next event compares against this
                // event's state.
                presenter.isSubscribed = user.prefUtils.isSubscriptionActive
                // Sync runs only when at least timeoutMillis has passed since lastSyncMillis and
                // the network is connected.
                if (System.currentTimeMillis() - presenter.lastSyncMillis >= presenter.timeoutMillis && presenter.networkHelper.refreshConnectivity(false)) {
                    presenter.uiScope.launch {
                        presenter.booksManager.syncAll()
                    }
                }
                // Truncates to whole seconds, e.g. 61999 ms becomes 61.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(message.positionMillis).toInt()
                presenter.booksManager.recordProgress(book.id, seconds, System.currentTimeMillis(), true)
            }
            is PlaybackEndMessage -> {
                // Nothing is recorded and no promo is shown when the book is not available to this
                // user.
                if (!book.isAvailableFor(user, helper)) return
                // At the end, progress is recorded as the full book duration.
                presenter.booksManager.recordProgress(book.id, book.duration, System.currentTimeMillis(), true)
                // Promo loading is awaited here; only the dialog display is launched separately.
                val promo = presenter.promoManager.loadPromoSubscriptions(book.id)
                if (promo.isSuccess) {
                    presenter.workScope.launch {
                        presenter.showPromoSubscriptions()
                    }
                }
            }
            is ResumeMessage -> presenter.recordProgress(message.enabled)
        }
    }
}
