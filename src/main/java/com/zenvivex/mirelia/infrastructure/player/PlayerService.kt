package com.zenvivex.mirelia.infrastructure.player

import android.content.Intent
import androidx.media3.common.Player
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import app.ads.AdsController
import app.billing.AnalyticsTracker
import app.billing.AppStartupManager
import app.billing.ConnectionState
import app.billing.PreferenceStore
import app.bookmark.ProgressSyncManager
import app.catalog.CurrentBookHelper
import app.catalog.FavoritesDataSource
import app.catalog.RemoteBooksDataSource
import app.injection.PlayerFactory
import app.injection.ProgressListenerFactory
import app.playback.PlayerMessageCollector
import app.playback.PlayerSuspendLambda
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.User
import dagger.hilt.android.AndroidEntryPoint
import app.time.Clock
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.NetworkMonitor

/**
 * The player's media library service. It owns the MediaPlaybackController (session, controller and
 * ExoPlayer), starts a book on "player.play" (extras "book" and "chapters" as JSON), follows the
 * controller's stop and restart messages, and keeps the static state that the UI reads.
 */
@AndroidEntryPoint
class PlayerService : Hilt_PlayerService() {

    companion object {
        /**
         * Service state as MediaPlaybackController.updateServiceState last set it: 3 playing, 6
         * buffering while meant to play, 2 paused, 1 ended, 0 other.
         */
        @JvmStatic
        var playbackState: Int = 0

        /** Time left on the sleep timer in milliseconds; 0 when no timer runs. */
        @JvmStatic
        var sleepTimerMillis: Long = 0L

        @Volatile
        private var running = false

        @JvmStatic
        fun isRunning(): Boolean = running

        /** Buffering while meant to play counts as playing, as the player's state broadcasts do. */
        @JvmStatic
        fun isPlaying(): Boolean = running && (playbackState == 3 || playbackState == 6)
    }

    @Inject lateinit var clock: Clock
    @Inject lateinit var apiInterface: ApiInterface
    @Inject lateinit var currentBookHelper: CurrentBookHelper
    @Inject lateinit var analyticsTracker: AnalyticsTracker
    @Inject lateinit var user: User
    @Inject lateinit var networkMonitor: NetworkMonitor
    @Inject lateinit var connectionState: ConnectionState
    @Inject lateinit var preferenceStore: PreferenceStore
    @Inject lateinit var adsController: AdsController
    @Inject lateinit var progressSyncManager: ProgressSyncManager
    @Inject lateinit var appStartupManager: AppStartupManager
    @Inject lateinit var remoteBooksDataSource: RemoteBooksDataSource
    @Inject lateinit var favoritesDataSource: FavoritesDataSource
    @Inject lateinit var playerFactory: PlayerFactory
    @Inject lateinit var progressListenerFactory: ProgressListenerFactory

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The book to play next; set by "player.play" and by a restart. */
    var currentBook: Book? = null

    /** Collect the stop flag and restart requests of the current book's session objects. */
    private var sessionJobs: List<Job> = emptyList()

    private val playbackController = lazy {
        MediaPlaybackController(
            this, applicationContext, clock, apiInterface, currentBookHelper, analyticsTracker, user,
            networkMonitor, connectionState, preferenceStore, adsController, progressSyncManager,
            appStartupManager, remoteBooksDataSource, favoritesDataSource,
        ).apply {
            playerFactory = this@PlayerService.playerFactory
            progressListenerFactory = this@PlayerService.progressListenerFactory
        }
    }

    fun getPlaybackController(): MediaPlaybackController = playbackController.value

    override fun onCreate() {
        super.onCreate()
        running = true
        val controller = getPlaybackController()
        scope.launch { controller.eventFlow.collect(PlayerMessageCollector(this@PlayerService, 0)) }
        // Every 30 seconds while playing, the progress is stored in seconds.
        scope.launch {
            while (true) {
                delay(30000L)
                val player = controller.getMediaSession().player
                if (player.isPlaying) {
                    currentBookHelper.progress = (player.currentPosition / 1000).toInt()
                }
            }
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibraryService.MediaLibrarySession =
        getPlaybackController().getMediaSession()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent?.action == "player.play") {
            val book = intent.getStringExtra("book")?.let { Book.fromJson2(it) }
            if (book != null) {
                val controller = getPlaybackController()
                scope.launch {
                    // The media controller connects to this service's session asynchronously;
                    // it is awaited before the controller is used.
                    PlayerSuspendLambda(4, controller).invoke(this)
                    stopPlayback(false, false)
                    currentBook = book
                    controller.chapters =
                        intent.getStringExtra("chapters")?.let { ChaptersListResponse.fromJson3(it) }
                    prepareCurrentBook()
                    controller.startPlayback(true)
                }
            }
        }
        return START_NOT_STICKY
    }

    /** Loads the current book into the controller and its player. */
    fun prepareCurrentBook() {
        val book = currentBook ?: return
        val controller = getPlaybackController()
        controller.loadBook(book)
        sessionJobs.forEach { it.cancel() }
        sessionJobs = listOfNotNull(
            controller.playerSession?.let { s -> scope.launch { s.stopStateFlow.collect(PlayerMessageCollector(this@PlayerService, 1)) } },
            controller.sessionManager?.let { m -> scope.launch { m.eventFlow.collect(PlayerMessageCollector(this@PlayerService, 2)) } },
        )
    }

    /**
     * Stops playback of the current book; [saveProgress] stores its progress first, [stopSelf]
     * also ends the service.
     */
    fun stopPlayback(saveProgress: Boolean, stopSelf: Boolean) {
        if (!playbackController.isInitialized()) return
        val controller = getPlaybackController()
        if (saveProgress) {
            currentBookHelper.progress = (controller.getMediaController().currentPosition / 1000).toInt()
        }
        controller.resetState()
        if (stopSelf) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        running = false
        playbackState = 0
        scope.cancel()
        if (playbackController.isInitialized()) {
            playbackController.value.release()
        }
        super.onDestroy()
    }
}
