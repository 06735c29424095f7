/*
 * Coordinates audiobook playback for the player service. It is the library session callback that
 * answers car and watch browsers, and it is the audio focus listener. It is also registered as a
 * media source event listener, but those callbacks are empty. loadBook must run first: it sets the
 * streaming and downloaded flags, the session activity, the stream media source factory's book
 * state, the session manager, the player session and the presenter. startPlayback then resolves an
 * item on the IO scope and prepares it on the main scope through the media controller. A failure
 * leads to an ads prompt, a delayed retry or a resetState that clears everything loadBook set up
 * except currentBook. The errorHandled gate and retryCount are shared between those paths, and
 * release tears the whole thing down.
 */
package com.zenvivex.mirelia.infrastructure.player

import app.player.listener.PlayerEventRouter
import app.playback.PlaybackPresenter
import app.playback.PlaybackSessionManager
import app.playback.PlayerSuspendLambda
import app.playback.PlayerSession
import app.playback.ResumeMessage
import app.playback.StreamMediaSourceFactory
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.widget.Toast
import androidx.media3.common.PlaybackException
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.session.MediaController
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.Futures
import com.google.common.collect.ImmutableList
import androidx.media3.session.LibraryResult
import androidx.media3.session.SessionError
import app.billing.ContentType
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenHlsException
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenM4BException
import com.zenvivex.mirelia.infrastructure.player.stream.EmptyStreamSourceException
import com.zenvivex.mirelia.infrastructure.player.stream.MissingMediaItemParamsException
import com.zenvivex.mirelia.infrastructure.player.stream.NullDownloadedFormatException
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.MainActivity
import app.bookmark.ProgressSyncManager
import app.billing.AnalyticsTracker
import app.billing.AppStartupManager
import app.billing.ConnectionState
import app.billing.ImageSelector
import app.billing.PreferenceStore
import backoff.BackoffPolicy
import app.time.Clock
import java.io.IOException
import java.util.Timer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.injection.PlayerFactory
import app.injection.ProgressListenerFactory
import app.ads.AdsController
import app.ads.PlayerMode
import app.catalog.CurrentBookHelper
import app.catalog.FavoritesDataSource
import app.catalog.RemoteBooksDataSource
import network.NetworkMonitor

/**
 * firebaseHelper is a plain constructor parameter, not a property, so no member below can reach
 * it.
 */
class MediaPlaybackController(
    val service: PlayerService,
    val context: Context,
    val clock: Clock,
    val apiInterface: ApiInterface,
    val currentBookHelper: CurrentBookHelper,
    val trackingUtils: AnalyticsTracker,
    val user: User,
    val networkHelper: NetworkMonitor,
    val configHelper: ConnectionState,
    val prefUtils: PreferenceStore,
    val adsManager: AdsController,
    val booksManager: ProgressSyncManager,
    firebaseHelper: AppStartupManager,
    val remoteBooksDataSource: RemoteBooksDataSource,
    val favoritesDataSource: FavoritesDataSource,
) : MediaLibraryService.MediaLibrarySession.Callback, AudioManager.OnAudioFocusChangeListener, MediaSourceEventListener {

    companion object {
        const val INITIAL_STATE = 0
        /**
         * mediaId of the browse root. onGetChildren answers only for this parent and returns
         * ERROR_BAD_VALUE for any other id.
         */
        const val BROWSE_ROOT_ID = "root"
    }

    /**
     * resetState cancels this timer and sets it back to null.
     */
    var progressTimer: Timer? = null
    /**
     * Set by loadBook. While it is null, togglePlayPause and seekTo return without acting, and
     * prepareItem starts at position 0.
     */
    var currentBook: Book? = null
    /**
     * Chooses which text showPlaybackError builds. Only loadBook sets it, and it is true only for
     * a downloaded book that is not streamed.
     */
    var playingDownloaded = false
    /**
     * loadBook releases the previous presenter and replaces it; resetState releases it and leaves
     * null.
     */
    var progressListener: PlaybackPresenter? = null
    /**
     * Replaced on every loadBook after the old one is released; resetState and release release it
     * and set null.
     */
    var sessionManager: PlaybackSessionManager? = null
    /**
     * Its commandReceiver is unregistered from LocalBroadcastManager whenever the session is
     * replaced or dropped.
     */
    var playerSession: PlayerSession? = null

    /**
     * Must be assigned before getPlayerWrapper or getMediaSession is first called, because the
     * playerWrapper lazy calls create on it; an earlier access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playerFactory: PlayerFactory

    /**
     * Must be assigned before loadBook, which builds the presenter from its singleton component.
     */
    lateinit var progressListenerFactory: ProgressListenerFactory

    /**
     * seekChapterRelative does nothing while this is null or has no chapters.
     */
    var chapters: ChaptersListResponse? = null
    var queue: ArrayList<MediaItem>? = null

    /**
     * Created in startPlayback for streamable books and kept until release. While it is playing,
     * startPlayback and togglePlayPause return without touching the controller.
     */
    var announcementPlayer: MediaPlayer? = null

    /**
     * AUDIOFOCUS_GAIN resumes playback only when this is true. Playing and any focus-loss pause
     * set it; a user-initiated pause clears it.
     */
    var shouldResumeOnFocusGain = false
    /**
     * Set when a focus loss pauses playback, and cleared on focus gain and on every play from
     * togglePlayPause.
     */
    var pausedByFocusLoss = false
    /**
     * Kept so that abandonAudioFocus on API 26+ abandons the same request object that was granted.
     */
    var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Used for data loading and item resolution off the main thread. The SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    val playbackScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val retryDelayMillis = TimeUnit.SECONDS.toMillis(6L)
    val saveIntervalMillis = 3 * 60 * 1000 // 3 minutes in milliseconds

    /**
     * Upper bound on automatic retries in handlePlayerError. retryCount returns to 0 after a
     * successful prepare and in resetState.
     */
    val maxPlayRetries = 3
    /**
     * scheduleRetry passes the current retryCount to this policy to get the delay before
     * startPlayback runs again.
     */
    val retryPolicy = BackoffPolicy(1000L)
    /**
     * Atomic because handlePlayerError increments it on the IO scope while the main scope resets
     * it.
     */
    val retryCount = AtomicInteger(0)

    // Set while a playback start is in progress
    val errorHandled = AtomicBoolean(false)
    /**
     * Every media controller call goes through this scope or mainHandler. Code on the IO scope
     * switches here with withContext(playerScope.coroutineContext).
     */
    val playerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Posts toasts, seeks and delayed retry attempts onto the main looper.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    // True when the book is played through ads instead of a subscription or purchase
    var isStreamable = true

    /**
     * The lock is created on first access of value. resetState and togglePlayPause read it and so
     * create it even if it was never acquired; they release it only while it is held.
     */
    val wifiLock =
        lazy {
            (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PlayerWifiLock")
        }

    /**
     * Sends the playback position once a second for as long as the controller lives. release
     * cancels it.
     */
    val positionJob: Job =
        playerScope.launch {
            // Only cancellation ends the loop; delay is the suspension point where the cancel
            // takes effect.
            while (true) {
                broadcastPosition()
                delay(1000)
            }
        }

    /**
     * Connects to the session that PlayerService hosts. The first call to broadcastPosition on the
     * position loop starts the connection.
     */
    private val mediaControllerFuture =
        lazy {
            MediaController.Builder(
                context,
                SessionToken(context, ComponentName(context, PlayerService::class.java)),
            ).buildAsync()
        }
    /**
     * The first access blocks the calling thread until the connection completes. broadcastPosition
     * checks isDone first, so the position loop never waits here.
     */
    private val mediaController =
        lazy {
            // get() waits for the controller that buildAsync connects. The event router listens to it
            // from the start.
            getMediaControllerFuture().get().also { it.addListener(sessionCallback) }
        }
    /**
     * Built on the first getMediaSession. Passing this registers the controller as the library
     * callback, so onGetLibraryRoot and onGetChildren serve this session; building it also creates
     * the stream media source factory.
     */
    private val mediaSession =
        lazy {
            // The session is a library session over an ExoPlayer that reads through the stream
            // media source factory, so the service can hand it to MediaLibraryService.
            MediaLibraryService.MediaLibrarySession.Builder(
                service,
                ExoPlayer.Builder(context).setMediaSourceFactory(getPlayerWrapper()).build(),
                this,
            ).build()
        }
    /**
     * Created once from playerFactory and shared by the ExoPlayer, loadBook, prepareItem,
     * startPlayback and resetState.
     */
    private val playerWrapper =
        lazy {
            playerFactory.create(this)
        }

    /**
     * It has no replay and no buffer. emit suspends until every current subscriber has taken the
     * value, and a value emitted with no subscriber is dropped.
     */
    val eventChannel = MutableSharedFlow<Any>()
    val eventFlow: SharedFlow<Any> = eventChannel.asSharedFlow()

    /** Starts and stops the one-second progress timer (sleep timer ticks) on playing messages. */
    val messageJob: Job = playerScope.launch { PlayerSuspendLambda(3, this@MediaPlaybackController).invoke(this) }
    /**
     * Added as a listener when the mediaController lazy first resolves, and removed in release
     * before the controller is released.
     */
    val sessionCallback = PlayerEventRouter(1, this)

    fun getPlayerWrapper(): StreamMediaSourceFactory = playerWrapper.value

    /** Read from any thread: the service state that the event router keeps. */
    val isPlaying: Boolean
        get() = PlayerService.isPlaying()

    fun getMediaControllerFuture(): ListenableFuture<MediaController> = mediaControllerFuture.value

    fun getMediaController(): MediaController = mediaController.value

    fun getMediaSession(): MediaLibraryService.MediaLibrarySession = mediaSession.value

    /**
     * Every MediaSourceEventListener callback in this class has an empty body, so load events
     * never change the controller's state.
     */
    override fun onLoadCompleted(
        windowIndex: Int,
        eventTime: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        // No-op
    }

    override fun onLoadStarted(
        windowIndex: Int,
        eventTime: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        i2: Int,
    ) {
    }

    override fun onUpstreamDiscarded(
        windowIndex: Int,
        eventTime: MediaSource.MediaPeriodId,
        mediaLoadData: MediaLoadData,
    ) {
    }

    override fun onDownstreamFormatChanged(
        windowIndex: Int,
        eventTime: MediaSource.MediaPeriodId?,
        mediaLoadData: MediaLoadData,
    ) {
    }

    override fun onLoadError(
        windowIndex: Int,
        eventTime: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
    }

    override fun onLoadCanceled(
        windowIndex: Int,
        eventTime: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
    }

    /**
     * Focus loss and transient loss behave the same: they pause a playing player and leave it
     * marked to resume. Ducking only lowers the volume.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Lost focus for an unbounded amount of time: pause playback
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Only a player that is playing gets marked. If the user had already paused, a
                // later focus gain will not start playback.
                if (getMediaController().getPlayWhenReady()) {
                    pausedByFocusLoss = true
                    this.shouldResumeOnFocusGain = true
                    // false marks the pause as not user-initiated, so togglePlayPause keeps
                    // shouldResumeOnFocusGain true.
                    togglePlayPause(false)
                }
            }

            // Lost focus for a short time, but it's ok to keep playing
            // at an attenuated level
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // The volume stays at 0.3 until a focus gain or the next play from togglePlayPause
                // sets it back to 1.0.
                getMediaController().setVolume(0.3f)
            }

            // Lost focus for a short time, but we have to stop playback.
            // We don't release the media player because playback is likely to resume
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (getMediaController().getPlayWhenReady()) {
                    pausedByFocusLoss = true
                    this.shouldResumeOnFocusGain = true
                    togglePlayPause(false)
                }
            }

            // Gained focus
            AudioManager.AUDIOFOCUS_GAIN -> {
                pausedByFocusLoss = false
                getMediaController().setVolume(1.0f)
                // Example: a call took focus while the user was listening. Loss set the flag, so
                // on gain playWhenReady is false and the flag is true, and playback resumes at the
                // saved speed.
                if (!getMediaController().getPlayWhenReady() && this.shouldResumeOnFocusGain) {
                    playerScope.launch {
                        // Subscribers of eventFlow get the ResumeMessage before playback restarts.
                        eventChannel.emit(ResumeMessage())
                    }
                    // Speed comes from preferences each time; pitch stays at 1.
                    getMediaController().setPlaybackParameters(
                        PlaybackParameters(prefUtils.getSpeed(), 1f),
                    )
                    getMediaController().setPlayWhenReady(true)
                }
            }
            else -> {}
        }
    }

    /**
     * On API 26+, nothing is abandoned until requestAudioFocus has stored a request. Before API
     * 26, the focus is matched by this listener.
     */
    fun abandonAudioFocus() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.abandonAudioFocusRequest(it)
            }
        } else {
            audioManager.abandonAudioFocus(this)
        }
    }

    /**
     * Requests audio focus.
     */
    fun requestAudioFocus() {
        // Each call builds a new request and overwrites audioFocusRequest, so abandonAudioFocus
        // always acts on the latest request.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setOnAudioFocusChangeListener(this)
                .build()
            // The result of the request is not read, so playback goes on whether or not focus is
            // granted.
            audioManager.requestAudioFocus(request)
            audioFocusRequest = request
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    /**
     * Returns at once with an unset future, which is completed later on the IO scope with the
     * favorite audiobooks converted to media items.
     */
    fun connectController(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
    ): SettableFuture<List<MediaItem>> {
        val future = SettableFuture.create<List<MediaItem>>()

        playbackScope.launch {
            future.set(toMediaItems(favoritesDataSource.getProducts(ContentType.AUDIOBOOKS)))
        }

        return future
    }

    // The browse tree that media browsers (car, watch) show: one root whose children are the
    // audiobooks the user has started, the most recently listened first.
    override fun onGetLibraryRoot(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: MediaLibraryService.LibraryParams?,
    ): ListenableFuture<LibraryResult<MediaItem>> = Futures.immediateFuture(
        LibraryResult.ofItem(
            buildMediaItem(context.getString(R.string.app_name), BROWSE_ROOT_ID, false, true, MediaMetadata.MEDIA_TYPE_FOLDER_AUDIO_BOOKS),
            params,
        )
    )

    /**
     * Serves only the root. The books are sorted by BookOrderComparator over their last-updated
     * times and then paged: page 2 with pageSize 10 drops the first 20 and returns books 21 to 30.
     */
    override fun onGetChildren(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?,
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        if (parentId != BROWSE_ROOT_ID) return Futures.immediateFuture(LibraryResult.ofError(SessionError.ERROR_BAD_VALUE))
        // Loaded on the calling thread; the result is wrapped in an already completed future.
        val books = remoteBooksDataSource.getProducts(ContentType.AUDIOBOOKS)
        // If two books share an id, associate keeps the last one's value.
        val lastPlayed = books.associate { it.id to booksManager.getLastUpdated(it.id) }
        val items = toMediaItems(books.sortedWith(BookOrderComparator(lastPlayed)).drop(page * pageSize).take(pageSize))
        return Futures.immediateFuture(LibraryResult.ofItemList(items, params))
    }

    /**
     * Guards run in order: announcement playing, player already prepared, start already in
     * progress. A streamed book with no ad token is routed to a token request or an error.
     * Otherwise an item is resolved on IO and prepared and played on main.
     */
    fun startPlayback(isUserRequested: Boolean = false, initializationError: PlaybackException? = null) {
        // Prevent parallel playback start
        if (this.announcementPlayer?.isPlaying == true) {
            this.errorHandled.set(false)
            return
        }

        // Player was already initialized
        if (getMediaController().getCurrentTimeline().getWindowCount() > 0 && initializationError == null) {
            this.errorHandled.set(false)
            togglePlayPause(true)
            return
        }

        // Blocks repeated playback start
        if (!this.errorHandled.compareAndSet(false, true)) return

        // Streaming while connected but without an ad token. A user request asks for a token
        // through handleRetry, which clears errorHandled; an automatic start shows an error and
        // resets.
        if (this.isStreamable && configHelper.connected && !user.hasAdToken()) {
            if (isUserRequested) {
                playbackScope.launch { handleRetry("player_play_start_error", initializationError) }
                return
            } else {
                this.errorHandled.set(false)
                // refreshConnectivity(false) decides the message: no network gives the short
                // offline text, otherwise the ad token failure text.
                val message = if (!networkHelper.refreshConnectivity(false)) {
                    context.getString(R.string.no_network_connection_short)
                } else {
                    context.getString(R.string.failed_to_get_ad_token)
                }
                showPlaybackError(message)
                // resetState calls the controller, so it runs on the main scope.
                playerScope.launch { resetState() }
                return
            }
        }

        // Created once and reused until release; only streamed books get it. It is not started
        // here.
        if (this.isStreamable && announcementPlayer == null) {
            this.announcementPlayer = MediaPlayer.create(context, R.raw.announcement)
        }
        playbackScope.launch {
            try {
                // The controller is driven on the main dispatcher; this hops there from the IO
                // scope and returns to it for error handling.
                // The book's first (or, after an error, next) item comes from the stream media
                // source factory, which asks the API for the stream URLs when it has none left.
                val item = getPlayerWrapper().handlePlaybackError(initializationError)
                // Counters are cleared only after prepareItem succeeds, so a failure keeps its
                // retry count for handlePlayerError.
                withContext(playerScope.coroutineContext) {
                    prepareItem(item)
                    errorHandled.set(false)
                    retryCount.set(0)
                    togglePlayPause(isUserRequested)
                }
            } catch (e: Exception) {
                // Exceptions from resolving the item and from preparing it both come here and run
                // on the IO context.
                handlePlayerError(e, isUserRequested, initializationError)
            }
        }
    }

    /**
     * A null token result counts as a failure. errorHandled is cleared before either branch, so
     * the startPlayback that scheduleRetry posts can pass the compareAndSet gate.
     */
    suspend fun handleRetry(errorTag: String, error: PlaybackException?) {
        val adTokenResult = user.requestAdToken(errorTag) ?: false
        this.errorHandled.set(false)
        if (adTokenResult) {
            // The retry is always treated as user-requested, so a new failure can retry again
            // within the limit.
            withContext(playerScope.coroutineContext) { scheduleRetry(error, true) }
        } else {
            withContext(playerScope.coroutineContext) { resetState() }
        }
    }

    /** Sets [item] on the player at the book's saved progress and prepares it. */
    fun prepareItem(item: MediaItem) {
        // Progress is stored in seconds. A saved progress of 125 starts the item at 125000 ms.
        val book = currentBook
        val startMs = if (book != null) TimeUnit.SECONDS.toMillis(booksManager.getPageProgress(book.id).toLong()) else 0L
        // The factory's currentItem is set before the controller receives the item.
        getPlayerWrapper().currentItem = item
        getMediaController().setMediaItem(item, startMs)
        getMediaController().prepare()
    }

    /**
     * Downloaded books always get a toast. A streamed book gets one only while
     * refreshConnectivity(true) reports online, and nothing when offline.
     */
    fun showPlaybackError(reason: String?) {
        if (this.playingDownloaded) {
            var text = context.getString(R.string.failed_to_play_downloaded_book_first)
            if (reason != null) {
                // With reason "timeout", the text reads "<first>: timeout. <last>"; with a null
                // reason it reads "<first>. <last>".
                text = "$text: $reason"
            }
            text = "$text. ${context.getString(R.string.failed_to_play_downloaded_book_last)}"
            // Posted to the main looper because callers also run on the IO scope.
            mainHandler.post { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }
        } else {
            val isOnline = networkHelper.refreshConnectivity(true)
            if (isOnline) {
                var text = context.getString(R.string.failed_to_play_stream_first)
                if (reason != null) {
                    text = "$text: $reason"
                }
                text = "$text. ${context.getString(R.string.failed_to_play_stream_last)}"
                mainHandler.post { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }
            }
        }
    }

    /**
     * A non-subscriber who is not anonymous sees the ads prompt and gets no retry. Everyone else
     * gets startPlayback again after the policy delay.
     */
    fun scheduleRetry(exception: PlaybackException?, isUserRequested: Boolean) {
        if (!user.prefUtils.isSubscriptionActive && !user.isAnonymousSession) {
            // User is not subscribed, show the ads prompt dialog
            playbackScope.launch {
                adsManager.showAdsPrompt(PlayerMode.PLAYER)
            }
            return
        }

        mainHandler.postDelayed(
            {
                // When exception is not null, startPlayback skips its already-prepared shortcut
                // and resolves a new item.
                startPlayback(isUserRequested, exception)
            },
            retryPolicy.computeDelay(retryCount.get()),
        )
    }

    // Before calling this function ensure that user has either downloaded book OR has active subscription OR ad token
    fun loadBook(book: Book) {
        // currentBook is replaced before any other state, so togglePlayPause and seekTo use the
        // new book from here on.
        currentBook = book
        // Update current item in current book helper
        // The helper keeps it in memory at once and saves it on its own scope, so loadBook does
        // not wait for the write.
        currentBookHelper.setCurrentBook(book)

        // Streaming condition
        val streamable = !user.prefUtils.isSubscriptionActive && !book.isPurchased && !book.isFreePeriodActive
        val downloaded = book.isDownloaded(context, booksManager, prefUtils) && !streamable
        this.playingDownloaded = downloaded
        this.isStreamable = streamable

        // Request code 0 with FLAG_UPDATE_CURRENT replaces the previous intent's extras, so the
        // session activity always opens the player for the latest book.
        val pendingIntent =
            PendingIntent.getActivity(
                service.applicationContext,
                0,
                Intent(context, MainActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP,
                ).putExtra("open_player", book.toJson2()),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

        // Set the session activity and pass it to connected controllers
        val session = getMediaSession()
        session.setSessionActivity(pendingIntent)

        // Clears the previous book's items and index, as resetState does, before the new book and
        // flags are assigned.
        val wrapper = getPlayerWrapper()
        wrapper.book = null
        wrapper.isDownloaded = false
        wrapper.isStreamable = true
        wrapper.items.clear()
        wrapper.currentIndex = -1
        wrapper.currentItem = null
        wrapper.book = book
        wrapper.isDownloaded = downloaded
        wrapper.isStreamable = streamable

        // Reinitialize PlaybackSessionManager and PlaybackPresenter with fresh book data
        sessionManager?.release()
        sessionManager =
            PlaybackSessionManager(
                context,
                this,
                book,
                user,
            )
        // Release old PlayerSession
        playerSession?.let {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(it.commandReceiver)
        }
        playerSession =
            PlayerSession(
                context,
                this,
                book,
            )
        // The old presenter is released before a new one is built.
        progressListener?.release()

        // Each dependency is taken from the singleton component's providers and cast. A provider
        // that returns another type makes the cast throw ClassCastException here.
        val component = progressListenerFactory.delegate.singletonComponent
        progressListener = PlaybackPresenter(
            component.adsControllerProvider.get() as AdsController,
            component.userProvider.get() as User,
            component.apiInterfaceProvider.get() as ApiInterface,
            component.networkMonitorProvider.get() as NetworkMonitor,
            component.progressSyncManagerProvider.get() as ProgressSyncManager,
            component.preferenceStoreProvider.get() as PreferenceStore,
            component.connectionStateProvider.get() as ConnectionState,
            component.promoDialogManagerProvider.get() as app.billing.PromoDialogManager,
            component.subscriptionRepositoryProvider.get() as app.billing.SubscriptionRepository,
            streamable,
            book,
            this,
            context,
            component.clockProvider.get() as Clock,
        )
    }

    /**
     * Sends the position as a local broadcast "playerPositionChanged" whose "seconds" extra is a
     * Long. For example, 90500 ms is sent as 90.
     */
    fun broadcastPosition() {
        // Nothing is sent until the media controller has connected.
        if (!getMediaControllerFuture().isDone) return
        val intent = Intent("playerPositionChanged")
        intent.putExtra("seconds", TimeUnit.MILLISECONDS.toSeconds(getMediaController().getCurrentPosition()))
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent)
    }

    /**
     * One playable, non-browsable item per book. Saved progress and duration feed the completion
     * extras, a missing title becomes "", and artwork is the small square image when one exists.
     */
    fun toMediaItems(books: List<Book>): List<MediaItem> =
        books.map { book ->
            val progress = booksManager.getPageProgress(book.id)
            val duration = book.duration
            val image = ImageSelector.findImage(book.images, ImageType.SmallSquare)
            val artworkUri = image?.url?.let { Uri.parse(it) }
            buildMediaItem(
                title = book.title ?: "",
                mediaId = book.id.toString(),
                isPlayable = true,
                isBrowsable = false,
                mediaType = 15,
                albumTitle = book.title,
                artist = book.getAuthorsString(context),
                artworkUri = artworkUri,
                duration = duration,
                progress = progress,
            )
        }

    /**
     * Completion extras are added only when both progress and duration are known and the duration
     * is positive.
     */
    fun buildMediaItem(
        title: String,
        mediaId: String,
        isPlayable: Boolean,
        isBrowsable: Boolean,
        mediaType: Int,
        albumTitle: String? = null,
        artist: String? = null,
        artworkUri: Uri? = null,
        duration: Int? = null,
        progress: Int? = null,
        artworkData: ByteArray? = null,
    ): MediaItem {
        val extras = Bundle()
        if (progress != null && duration != null && duration > 0) {
            // Example with duration 1200: progress 0 gives status 0, progress 300 gives status 1
            // and 0.25, and 1200 or more gives status 2. A value above 1.0 is stored as it is.
            val completion = progress.toDouble() / duration
            if (completion == 0.0) {
                extras.putInt("android.media.extra.PLAYBACK_STATUS", 0)
            } else if (completion >= 1.0) {
                extras.putInt("android.media.extra.PLAYBACK_STATUS", 2)
            } else {
                extras.putInt("android.media.extra.PLAYBACK_STATUS", 1)
            }
            extras.putDouble("androidx.media.MediaItem.Extras.COMPLETION_PERCENTAGE", completion)
        }
        val metadataBuilder = MediaMetadata.Builder()
        metadataBuilder.setAlbumTitle(albumTitle)
        metadataBuilder.setTitle(title)
        metadataBuilder.setArtist(artist)
        metadataBuilder.setGenre(null)
        metadataBuilder.setIsBrowsable(isBrowsable)
        metadataBuilder.setIsPlayable(isPlayable)
        metadataBuilder.setArtworkUri(artworkUri)
        metadataBuilder.setArtworkData(artworkData, 3)
        metadataBuilder.setMediaType(mediaType)
        metadataBuilder.setExtras(extras)
        val metadata = metadataBuilder.build()
        val itemBuilder = MediaItem.Builder()
        itemBuilder.setMediaId(mediaId)
        itemBuilder.setMediaMetadata(metadata)
        return itemBuilder.build()
    }

    /**
     * Format and stream failures are recorded and shown, then reset. Missing item parameters reset
     * without a message. Any other failure retries only for user-requested streamed playback.
     */
    suspend fun handlePlayerError(e1: Throwable, isUserRequested: Boolean, exception: PlaybackException?) {
        when (e1) {
            is BrokenM4BException, is BrokenHlsException, is NullDownloadedFormatException, is EmptyStreamSourceException -> {
                FirebaseCrashlytics.getInstance().recordException(e1)
                errorHandled.set(false)
                withContext(playerScope.coroutineContext) {
                    showPlaybackError(e1.message)
                    resetState()
                }
            }
            is MissingMediaItemParamsException -> {
                errorHandled.set(false)
                withContext(playerScope.coroutineContext) { resetState() }
            }
            else -> {
                // Failures that are not user-requested, or that are on downloaded or paid books,
                // reset without retrying.
                if (isUserRequested && isStreamable) {
                    val isOnline = this@MediaPlaybackController.networkHelper.refreshConnectivity(false)
                    // getAndIncrement compares the value from before the increment, so counts 0
                    // through maxPlayRetries - 1 pass this check. A retry also needs a live
                    // connection.
                    if (retryCount.getAndIncrement() < maxPlayRetries && isOnline) {
                        val errorTag = "player_play_retry_error"
                        handleRetry(errorTag, exception)
                        return
                    }
                    errorHandled.set(false)
                    withContext(playerScope.coroutineContext) { resetState() }
                } else {
                    errorHandled.set(false)
                    withContext(playerScope.coroutineContext) { resetState() }
                }
            }
        }
    }

    /**
     * Example with 6 chapters and the position in chapter index 4: offset -1 goes to 3, -10 clamps
     * to 0, and +10 clamps to 5. If the position matches no chapter, nothing happens.
     */
    fun seekChapterRelative(chapterOffset: Int) {
        val chapterResponse = chapters ?: return
        if (chapterResponse.chapters.isNullOrEmpty()) return
        val currentPosition = getMediaController().getCurrentPosition()
        val currentTrackIndex = chapterResponse.findChapterIndex(currentPosition)
        if (currentTrackIndex != -1) {
            val targetTrackIndex = (currentTrackIndex + chapterOffset).coerceAtLeast(0)
            val actualTrackIndex = targetTrackIndex.coerceAtMost(chapterResponse.getChapterCount() - 1)
            val targetChapter = chapterResponse.getChapter(actualTrackIndex)
            if (targetChapter != null) {
                // Chapter.duration is the chapter's start timecode in milliseconds, truncated to
                // whole seconds before seeking.
                seekTo(TimeUnit.MILLISECONDS.toSeconds(targetChapter.duration).toInt())
            }
        }
    }

    /**
     * Clamps to the range 0 to the book's duration in seconds. With duration 3600, a request for
     * 5000 seeks to 3600000 ms and -5 seeks to 0.
     */
    fun seekTo(seconds: Int) {
        val book = currentBook ?: return
        var position = seconds
        if (position < 0) position = 0
        val duration = book.duration
        if (position > duration) {
            position = duration
        }
        val target = position
        // Posted to the main looper, so callers on any thread can seek.
        mainHandler.post { getMediaController().seekTo(TimeUnit.SECONDS.toMillis(target.toLong())) }
    }

    /**
     * Stops and empties the controller and clears the queue, timer, retry count, factory state,
     * presenter, player session and session manager. currentBook and the announcement player are
     * kept. Every caller in this class runs it on the main scope.
     */
    fun resetState() {
        this@MediaPlaybackController.queue = null
        this@MediaPlaybackController.retryCount.set(0)
        this@MediaPlaybackController.progressTimer?.cancel()
        this@MediaPlaybackController.progressTimer = null
        this@MediaPlaybackController.getMediaController().setPlayWhenReady(false)
        this@MediaPlaybackController.getMediaController().clearMediaItems()

        val wrapper = this@MediaPlaybackController.getPlayerWrapper()
        wrapper.book = null
        wrapper.isDownloaded = false
        wrapper.isStreamable = true
        wrapper.items.clear()
        wrapper.currentIndex = -1
        wrapper.currentItem = null

        this@MediaPlaybackController.progressListener?.release()
        this@MediaPlaybackController.progressListener = null
        playerSession?.let {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(it.commandReceiver)
        }
        this@MediaPlaybackController.playerSession = null
        sessionManager?.release()
        this@MediaPlaybackController.sessionManager = null

        if (wifiLock.value.isHeld) {
            wifiLock.value.release()
        }
    }

    /**
     * Every call emits ResumeMessage, even when pausing. Playing requires ad time for unentitled
     * streamed books; pausing releases the wifi lock.
     */
    fun togglePlayPause(userInitiated: Boolean) {
        val book = currentBook ?: return
        if (this.announcementPlayer?.isPlaying == true) return // ignore
        playerScope.launch { eventChannel.emit(ResumeMessage()) }
        if (!getMediaController().getPlayWhenReady()) {
            // non-subscribers without a purchase or free period need ad reward time to listen
            if (!user.prefUtils.isSubscriptionActive && !book.isPurchased && !book.isFreePeriodActive &&
                configHelper.connected
                && adsManager.getFreeSeconds() <= 0) {
                adsManager.showAdsPrompt(PlayerMode.PLAYER)
                return
            }
            // Duration is in seconds and the position is in ms. At or past the end, the book
            // restarts from 0.
            val isAtEnd = this.getMediaController().getCurrentPosition() >= TimeUnit.SECONDS.toMillis(book.duration.toLong())
            // seekTo posts to the main looper, so the seek runs after playback has been requested
            // below.
            if (isAtEnd) { seekTo(0) }

            this.getMediaController().setPlayWhenReady(true)
            this.getMediaController().setPlaybackParameters(
                PlaybackParameters(prefUtils.getSpeed(), 1f),
            )
            this.getMediaController().setVolume(1.0f)
            this.pausedByFocusLoss = false
            // Set so that a later focus loss followed by a gain resumes playback.
            shouldResumeOnFocusGain = true
            this.requestAudioFocus()
        } else {
            this@MediaPlaybackController.getMediaController().setPlayWhenReady(false)
            if (wifiLock.value.isHeld) {
                wifiLock.value.release()
            }
            // Only a user pause clears the resume flag. Pauses from focus loss keep it, so a focus
            // gain can restart playback.
            if (userInitiated) {
                this.pausedByFocusLoss = false
                shouldResumeOnFocusGain = false
            }
        }
    }

    /**
     * Stores the state in the service's static field. State 3 requests audio focus, and every
     * other value abandons it.
     */
    fun updateServiceState(state: Int) {
        PlayerService.playbackState = state
        when (state) {
            0, 1, 2 -> abandonAudioFocus()
            3 -> requestAudioFocus()
            else -> abandonAudioFocus()
        }
    }

    /**
     * A clean-up method for the media session *in* the media service.
     */
    fun release() {
        // Order matters: loops and helpers stop first, then both scopes, then the controller, then
        // the player and session.
        this@MediaPlaybackController.queue = null
        // positionJob is a child of playerScope, which is also cancelled below; this stops the
        // broadcast loop first.
        if (this@MediaPlaybackController.positionJob.isActive) {
            this@MediaPlaybackController.positionJob.cancel(null)
        }
        messageJob.cancel(null)
        progressListener?.release()
        playerSession?.let {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(it.commandReceiver)
        }
        playerSession = null
        sessionManager?.release()
        sessionManager = null
        announcementPlayer?.release()
        announcementPlayer = null
        // After this, launches on playerScope and playbackScope no longer run.
        if (playerScope.isActive) {
            playerScope.cancel(null)
        }
        if (playbackScope.isActive) {
            playbackScope.cancel(null)
        }
        // The listener registered as sessionCallback is removed before the controller is released.
        // Before the controller has connected, releaseFuture cancels the connection instead.
        if (getMediaControllerFuture().isDone) {
            getMediaController().removeListener(this@MediaPlaybackController.sessionCallback)
            getMediaController().release()
        }
        MediaController.releaseFuture(getMediaControllerFuture())
        // getMediaSession builds the session here if it was never built before, and then releases
        // it.
        val session = this.getMediaSession()
        // Errors while releasing the session are ignored
        try {
            // The player is released before the session that wraps it.
            session.player.release()
            session.release()
        } catch (e: Exception) {
        }
    }
}
