/*
 * Wraps one ExoPlayer for a single audiobook: it loads the book's media source, drives play and
 * pause, and reports progress through a SharedFlow of PlayerMessage values and local broadcasts.
 * Player callbacks pass through updatePlaybackState, which forwards a numeric state to
 * PlayerService and requests or abandons audio focus. A collector started in init turns
 * PlayingMessage into a one-second progress timer, and each tick broadcasts the position and
 * counts down PlayerService.timerLeftMillis. playWithAds is the entry point: it toggles an already
 * loaded player, or it fetches a source from the PlaybackHelper on the IO scope and prepares it on
 * the main scope, while onPlayerError routes failures into bounded retries, an alternative source
 * or a token refresh. contentLoaderFactory must be assigned before the first source load, and
 * release must be called to stop the timer, both players, both scopes and the Wi-Fi lock.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Chapter
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.mybooks.RemoteBooksDataSource
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenHlsException
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenM4BException
import com.zenvivex.mirelia.infrastructure.player.stream.EmptyStreamSourceException
import com.zenvivex.mirelia.infrastructure.player.stream.NullDownloadedFormatException
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.AppUtils
import com.zenvivex.mirelia.infrastructure.utils.BookSource
import com.zenvivex.mirelia.infrastructure.utils.ConfigHelper
import com.zenvivex.mirelia.infrastructure.utils.FirebaseHelper
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import loader.ContentLoaderFactory
import network.NetworkHelper
import books.BookLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import retry.BackoffPolicy
import java.io.IOException
import java.util.Timer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.fixedRateTimer

/**
 * Acts as its own audio focus listener, so requestAudioFocus registers this instance and focus
 * changes arrive in onAudioFocusChange.
 */
class PlayerModule(
    val book: Book,
    private val isDownloaded: Boolean,
    private val isStreaming: Boolean,
    private val context: Context,
    private val apiInterface: ApiInterface,
    private val trackingUtils: TrackingUtils,
    private val user: User,
    private val networkHelper: NetworkHelper,
    private val configHelper: ConfigHelper,
    private val prefUtils: PrefUtils,
    private val adsManager: AdsManager,
    private val booksManager: BooksManager,
    private val firebaseHelper: FirebaseHelper,
    private val remoteBooksDataSource: RemoteBooksDataSource
) : AudioManager.OnAudioFocusChangeListener {

    companion object

    /**
     * Delay before ReloadMessage is emitted after a token failure that did not come from a media
     * error: 6 s, or 6000 ms.
     */
    private val retryDelay = TimeUnit.SECONDS.toMillis(6L)
    /**
     * Compared with player.totalBufferedDuration, which is in milliseconds, so it means 180 s of
     * buffered audio; this is the same figure passed as the min and max buffer in init.
     */
    private val maxBufferForPlayback = 180000
    /**
     * Used by both onPlayerError and the streaming retry in playWithAds, and both read and
     * increment the same retryCount.
     */
    private val maxRetries = 3

    /**
     * Always assigned in init before any listener or handler can use it.
     */
    lateinit var player: Player
    /**
     * Must be set before playbackHelper is first read, which happens on the first source load or
     * error; reading the lazy helper earlier throws an uninitialized-property error.
     */
    lateinit var contentLoaderFactory: ContentLoaderFactory

    private val backoffPolicy = BackoffPolicy(1000L) // 1 second base delay

    /**
     * Counts consecutive failed attempts and feeds getRetryBackoffMs; it is touched from the main
     * thread and from IO coroutines, hence atomic.
     */
    private val retryCount = AtomicInteger(0)

    /**
     * Acquired only when the player is ready with playWhenReady set, and released on idle, on
     * pause, at the end of the book and in release.
     */
    private val wifiLock = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
        .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "pf_player_lock")
    /**
     * Set to true only by the compareAndSet in playWithAds, and cleared again when a load finishes
     * or is abandoned; while it is true, further load requests return at once.
     */
    private val sourceLoading = AtomicBoolean(false)

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others in the same scope;
     * main-scope work may touch the player, which runs on the main looper.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Used for token requests, source loading and progress persistence; any player access from
     * here is wrapped in withContext(mainScope.coroutineContext).
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Created on first use, so the book and its downloaded and streaming flags are fixed when the
     * first load or error occurs.
     */
    private val playbackHelper: PlaybackHelper by lazy {
        contentLoaderFactory.create(book, isDownloaded, isStreaming)
    }

    /**
     * Has no replay and no buffer, so emit suspends until every current subscriber has taken the
     * value, and it is dropped when there are no subscribers; this is why each emit runs inside a
     * launched coroutine.
     */
    private val _events = MutableSharedFlow<PlayerMessage>()
    val events: SharedFlow<PlayerMessage> = _events.asSharedFlow()

    /**
     * Replaced on each PlayingMessage, so at most one timer started here is live at a time.
     */
    private var progressTimer: Timer? = null
    /**
     * Created only for streaming books; while it plays, playWithAds and togglePlayback return
     * without acting.
     */
    private var announcementPlayer: MediaPlayer? = null

    // preserves current playback state of the player during interruptions
    private var wasPlaying: Boolean = false
    /**
     * Set when a focus loss pauses playback; while it is true, state 2 keeps audio focus and a
     * ready-but-paused player keeps wasPlaying, so AUDIOFOCUS_GAIN can resume.
     */
    private var pausedByFocus = false

    /**
     * Kept so that on API 26+ the same request object can be passed to abandonAudioFocusRequest.
     */
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Supplied through setChapters; while it is null, skipForward and skipBackward do nothing.
     */
    private var chaptersResponse: ChaptersListResponse? = null

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(playing: Boolean) {
            if (playing) {
                // State 3 is the only value that requests audio focus in updatePlaybackState.
                updatePlaybackState(3)
                broadcastState()
            } else {
                // STATE_ENDED is skipped because onPlaybackStateChanged already ran beginPlayback
                // for it; calling it again here would repeat the end-of-book work.
                if (player.playbackState != Player.STATE_ENDED) {
                    // Re-runs the state mapping below for the current state, so pausing while
                    // ready maps to state 2 and pausing while buffering maps by playWhenReady.
                    onPlaybackStateChanged(player.playbackState)
                }
            }
            // The init collector uses this message to start or stop the progress timer.
            mainScope.launch {
                _events.emit(PlayingMessage(playing))
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {
                    releaseWifiLock()
                    updatePlaybackState(2)
                    mainScope.launch {
                        _events.emit(PlayingMessage(false))
                    }
                }
                Player.STATE_BUFFERING -> {
                    if (player.playWhenReady) {
                        updatePlaybackState(6)
                    } else {
                        updatePlaybackState(2)
                    }
                }
                Player.STATE_READY -> {
                    // A source that reaches READY has recovered, so later errors start again with
                    // the full retry budget.
                    retryCount.set(0)
                    if (player.playWhenReady) {
                        acquireWifiLock()
                        wasPlaying = true
                        pausedByFocus = false
                        updatePlaybackState(3)
                    } else {
                        // After a pause caused by focus loss, wasPlaying stays true, so a later
                        // AUDIOFOCUS_GAIN can restart playback.
                        if (!pausedByFocus) {
                            wasPlaying = false
                            mainScope.launch {
                                _events.emit(PlayingMessage(false))
                            }
                        }
                        updatePlaybackState(2)
                    }
                }
                // Reaching the end of the media hands off to beginPlayback, which resets the flags
                // and emits the end-of-book messages.
                Player.STATE_ENDED -> beginPlayback()
                else -> updatePlaybackState(0)
            }
            // Runs after every state, including ENDED, so receivers get the active flag computed
            // by isPlayerActive.
            broadcastState()
        }

        override fun onPlayerError(error: PlaybackException) {
            val connected = networkHelper.isConnected(false)
            // getAndIncrement compares the value before the increment, so with maxRetries = 3 the
            // counts 0 to 2 pass: up to three retries before the alternative-source branch. The
            // counter resets on STATE_READY and when a new source load starts.
            if (retryCount.getAndIncrement() < maxRetries && connected) {
                handlePlayerError(error, false)
            } else {
                // Reached once retries are used up, or at once when there is no connection; in
                // that case both checks fail and the error is shown.
                if (playbackHelper.hasAlternativeSource() && connected) {
                    handlePlayerError(error, true)
                } else {
                    mainScope.launch {
                        _events.emit(PlayingMessage(false))
                    }
                    showErrorToast(error.localizedMessage)
                }
            }
        }
    }

    /**
     * Bound to the player's application looper, which is the main looper set in init, so posted
     * work runs on the thread that owns the player.
     */
    private val mainHandler: Handler
    private val collectJob: Job

    init {
        val renderersFactory = DefaultRenderersFactory(context)
        val trackSelector = DefaultTrackSelector(context)
        // Min and max buffer are both 180000 ms, so the player tries to keep 180 s of audio
        // buffered; the start thresholds keep the library defaults.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                180000,
                180000,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
            ).build()

        // Pinning the player to the main looper means every player call in this class has to come
        // from the main thread, directly or through mainHandler.
        player = ExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setLooper(Looper.getMainLooper())
            .setSeekForwardIncrementMs(
                TimeUnit.SECONDS.toMillis(30L)
            )
            .setSeekBackIncrementMs(
                TimeUnit.SECONDS.toMillis(30L)
            )
            .build()

        // The listener is added before anything can load a source, so the first state change is
        // already seen.
        player.addListener(playerListener)
        mainHandler = Handler(player.applicationLooper)

        // Runs for the lifetime of the instance until release cancels it; only PlayingMessage and
        // PlaybackProgressMessage are acted on, and other messages only reach outside subscribers.
        collectJob = mainScope.launch {
            events.collect {
                when (it) {
                    is PlayingMessage -> {
                        // The old timer is cancelled before being replaced, so repeated
                        // PlayingMessage(true) values never leave two timers ticking.
                        progressTimer?.cancel()
                        progressTimer = if (it.playing) startProgressTimer() else null
                    }
                    is PlaybackProgressMessage -> {
                        // Fires once a second while playing: it broadcasts the position, then
                        // advances the countdown.
                        broadcastPosition()
                        onProgressTick()
                    }
                    else -> {}
                }
            }
        }
    }

    // passes the state to the service and holds audio focus only while playing
    private fun updatePlaybackState(state: Int) {
        // The service is told first; the focus change follows from the mapping below.
        PlayerService.updateState(state)
        when (state) {
            // Only state 3 requests focus; every other value, including the 6 set while buffering,
            // releases it, except state 2 after a focus-driven pause, which keeps it.
            0, 1 -> releaseAudioFocus()
            2 -> if (!pausedByFocus) releaseAudioFocus()
            3 -> requestAudioFocus()
            else -> releaseAudioFocus()
        }
    }

    /**
     * Called on STATE_ENDED, despite what its name suggests; it clears the focus flags and the
     * Wi-Fi lock so nothing resumes the finished book.
     */
    private fun beginPlayback() {
        wasPlaying = false
        pausedByFocus = false

        releaseWifiLock()

        // PlayingMessage(false) stops the progress timer first; PlaybackEndMessage is emitted only
        // after BookLoader.load returns, in that order within one coroutine.
        mainScope.launch {
            _events.emit(PlayingMessage(false))

            BookLoader.load(book, true, apiInterface, context)
            _events.emit(PlaybackEndMessage(book.id))
        }

        // State 1 releases audio focus in updatePlaybackState.
        updatePlaybackState(1)
        trackingUtils.trackBookFinished(book.id, BookSource.AUDIOBOOKS)
    }

    /**
     * Starts at once, then repeats every 1000 ms on its own non-daemon thread; the returned Timer
     * is kept in progressTimer so it can be cancelled.
     */
    private fun startProgressTimer(): Timer {
        val period = TimeUnit.SECONDS.toMillis(1L)

        return fixedRateTimer("playbackProgressTimer", false, 0L, period) {
            mainScope.launch {
                // currentPosition is read inside the coroutine on the main dispatcher, not on the
                // timer thread, because the player belongs to the main looper.
                _events.emit(PlaybackProgressMessage(currentPosition))
            }
        }
    }

    private fun prepareAnnouncement() {
        // Only streaming books get the announcement, and it is created once per instance.
        if (!isStreaming || announcementPlayer != null) return
        announcementPlayer = MediaPlayer.create(context, R.raw.announcement)
    }

    /**
     * Counts the countdown down by one second per tick; for example 2500 ms becomes 1500, then
     * 500, then -500, which is clamped to 0 and pauses playback.
     */
    private fun onProgressTick() {
        // A zero or negative value means no countdown is running, so no pause and no broadcast
        // happen.
        if (PlayerService.timerLeftMillis <= 0) return

        PlayerService.timerLeftMillis = PlayerService.timerLeftMillis - TimeUnit.SECONDS.toMillis(1)

        if (PlayerService.timerLeftMillis <= 0) {
            PlayerService.timerLeftMillis = 0
            mainScope.launch {
                // Passing true makes the pause also clear pausedByFocus and wasPlaying, so a later
                // focus gain will not resume playback.
                if (player.playWhenReady) togglePlayback(true)
            }
        }

        // Sent on every tick while the countdown runs, including the tick that reaches zero.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("playerTimerChanged"))
    }

    /**
     * Starts playback: it shows no ad itself here, but it checks tokens and loads a source.
     * calledFromError marks a re-entry after a failure, and exceptionFromError forces a reload
     * even when media is already set.
     */
    fun playWithAds(
        calledFromError: Boolean = false,
        exceptionFromError: PlaybackException? = null
    ) {
        // do nothing if the player is playing the announcement
        if (announcementPlayer?.isPlaying == true) {
            // The flag is cleared even though no load started, so a stale true value cannot block
            // a later attempt.
            sourceLoading.set(false)
            return
        }

        // if the player has a source and exception from media error is not passed, start
        // playback
        if (player.mediaItemCount > 0 && exceptionFromError == null) {
            sourceLoading.set(false)
            // start or pause the player if there is media to play
            togglePlayback(true)
            return
        }

        // do not allow loading several sources at the same time
        if (!sourceLoading.compareAndSet(false, true)) {
            return
        }
        // Retries counted during the previous source's errors do not carry over to this load.
        retryCount.set(0)

        // Only streaming books with ads enabled and no playback tokens need tokens before loading.
        val needsTokens = isStreaming && configHelper.isAdsEnabled() && !user.hasPlaybackTokens()
        if (needsTokens) {
            if (calledFromError) {
                // From the error path, tokens are requested; on success handlePlaybackError
                // re-enters playWithAds with the same exception.
                ioScope.launch {
                    handlePlaybackError("player_play", exceptionFromError)
                }
            } else {
                sourceLoading.set(false)

                // No connection gives the short network message; otherwise the failure is blamed
                // on the ad token.
                val statusMessage = if (!networkHelper.isConnected(false)) {
                    context.getString(com.zenvivex.mirelia.R.string.no_network_connection_short)
                } else {
                    context.getString(com.zenvivex.mirelia.R.string.failed_to_get_ad_token)
                }
                showErrorToast(statusMessage)

                // ReloadMessage is ignored by the init collector, so only outside subscribers can
                // act on it after the 6 s delay.
                mainScope.launch {
                    delay(retryDelay)
                    _events.emit(ReloadMessage())
                }
            }
            return
        }

        prepareAnnouncement()

        ioScope.launch {
            // Runs on IO; the media error, if there is one, is passed on so the helper can take it
            // into account when choosing a source.
            val resultSource = playbackHelper.loadSource(exceptionFromError)

            resultSource.getOrNull()?.let {
                // The player may only be touched on the main thread, so preparation switches
                // contexts here.
                withContext(mainScope.coroutineContext) {
                    prepareMediaSource(it)
                }
            }

            resultSource.exceptionOrNull()?.let {
                when (it) {
                    is BrokenM4BException,
                    is BrokenHlsException,
                    is NullDownloadedFormatException,
                    is EmptyStreamSourceException -> {
                        // do not try to reload broken sources multiple times in a row
                        FirebaseCrashlytics.getInstance().recordException(it)
                        // These source failures end the attempt at once, with no retry, after
                        // being recorded.
                        sourceLoading.set(false)
                        withContext(mainScope.coroutineContext) {
                            showErrorToast(it.localizedMessage)
                        }
                    }

                    else -> {
                        // Only a streaming load that came from an error gets retried, and it draws
                        // on the same retryCount that onPlayerError uses.
                        if (calledFromError && isStreaming) {
                            val connected = networkHelper.isConnected(false)
                            val canRetry = retryCount.getAndIncrement() < maxRetries && connected
                            if (canRetry) {
                                // handlePlaybackError re-enters with calledFromError false, so a
                                // second failure of that load does not retry again.
                                handlePlaybackError(
                                    "player_play_retry_error",
                                    exceptionFromError
                                )
                            } else {
                                sourceLoading.set(false)
                                withContext(mainScope.coroutineContext) {
                                    showErrorToast(null)
                                }
                            }
                        } else {
                            sourceLoading.set(false)
                            withContext(mainScope.coroutineContext) {
                                showErrorToast(null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests playback tokens; a null result counts as failure.
     */
    private suspend fun handlePlaybackError(reason: String, exception: PlaybackException?) {
        val tokensLoaded = user.requestTokens(reason) ?: false
        // Cleared before re-entering playWithAds, or its compareAndSet guard would reject the
        // reload.
        sourceLoading.set(false)
        if (tokensLoaded) {
            withContext(mainScope.coroutineContext) {
                // A non-null exception skips the has-media shortcut in playWithAds, so a fresh
                // source is loaded rather than the broken one being toggled.
                playWithAds(false, exception)
            }
            return
        }
        withContext(mainScope.coroutineContext) {
            showErrorToast(context.getString(R.string.failed_to_get_ad_token))
        }
    }

    /**
     * Attaches listeners to the source, sets it on the player, restores saved progress and starts
     * preparation; it must run on the main thread.
     */
    private fun prepareMediaSource(source: MediaSource) {
        val adsVal = trackingUtils.currentAdvertisingId()
        // The experiment key is saved at most once for each advertising id, and only when both
        // values are non-empty.
        if (!adsVal.isNullOrEmpty() && !prefUtils.isExperimentSaved(adsVal)) {
            val expKeyVal = firebaseHelper.experimentKey()
            if (!expKeyVal.isNullOrEmpty()) {
                ioScope.launch {
                    prefUtils.saveExperiment(adsVal, expKeyVal)
                }
            }
        }

        // Callbacks are delivered on mainHandler, so reading player state inside them is done on
        // the player's thread.
        source.addEventListener(mainHandler, object : MediaSourceEventListener {
            override fun onLoadCompleted(
                windowIndex: Int,
                mediaPeriodId: MediaSource.MediaPeriodId?,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData
            ) {
                // Without ads there is no player ad to refresh.
                if (!configHelper.isAdsEnabled()) return

                // update the player ad once enough audio is buffered
                if (player.totalBufferedDuration >= maxBufferForPlayback) {
                    adsManager.updateAd(AdsManager.Placement.PLAYER, false, false)
                }
            }

            override fun onLoadError(
                windowIndex: Int,
                mediaPeriodId: MediaSource.MediaPeriodId?,
                loadEventInfo: LoadEventInfo,
                mediaLoadData: MediaLoadData,
                error: IOException,
                wasCanceled: Boolean
            ) {
                // Load errors are only tracked here; the recovery logic runs in onPlayerError.
                trackingUtils.trackPlaybackError(error.message ?: "Unknown error", user, book.id)
            }
        })

        (player as? ExoPlayer)?.setMediaSource(source)

        // For a new user without a stored start time, 0 is stored.
        if (AppUtils.isNewUser() && !prefUtils.hasPlaybackStartTime()) {
            prefUtils.setPlaybackStartTime(0L)
        }

        // The locally saved position, in seconds as seekToPosition expects, gives an immediate
        // seek before the slower load below.
        val currentProgress = booksManager.savedProgress(book.id)
        // playWhenReady is set before prepare, so playback starts as soon as the player becomes
        // ready.
        player.playWhenReady = true
        player.playbackParameters = PlaybackParameters(prefUtils.playbackSpeed(), 1.0f)
        player.volume = 1F
        player.prepare()
        // Posted through mainHandler, so the seek runs after prepare has been called.
        seekToPosition(currentProgress)

        ioScope.launch {
            // If the loaded position differs, a second seek follows; for example, saved 120 and
            // loaded 150 seeks again to 150 s, while equal values leave the first seek in place.
            val bookProgress = booksManager.loadProgress(book.id).toInt()
            if (bookProgress != currentProgress) {
                withContext(mainScope.coroutineContext) {
                    seekToPosition(bookProgress)
                }
            }

            remoteBooksDataSource.updateBook(book)
        }

        // The flag is cleared right after prepare, without waiting for the IO job above.
        sourceLoading.set(false)
    }

    /**
     * Pitch stays at 1; the change is applied through mainHandler so it can be called from any
     * thread.
     */
    fun setPlaybackSpeed(newSpeed: Float) {
        val playbackParameters = PlaybackParameters(newSpeed, 1F)

        mainScope.launch {
            _events.emit(PlayerSpeedMessage(newSpeed))
        }

        mainHandler.post {
            player.playbackParameters = playbackParameters
        }
    }

    /**
     * The isHeld check keeps the lock to a single acquisition no matter how often READY fires.
     */
    private fun acquireWifiLock() {
        if (!wifiLock.isHeld) {
            wifiLock.acquire()
        }
    }

    /**
     * The lock is released only when held, so repeated pauses or a second release are harmless.
     */
    private fun releaseWifiLock() {
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
    }

    /**
     * onPlayerError has already incremented the counter, so the first retry uses delayFor(1), the
     * second delayFor(2) and the third delayFor(3).
     */
    private fun getRetryBackoffMs(): Long = backoffPolicy.delayFor(retryCount.get())

    /**
     * With a subscription or tokens, it waits for the backoff and then either reloads from the
     * alternative source or prepares the same source again; otherwise it first requests tokens.
     */
    private fun handlePlayerError(error: PlaybackException, playPreviousBook: Boolean) {
        if (user.isSubscribed() || user.hasTokens()) {
            mainHandler.postDelayed({
                if (playPreviousBook && playbackHelper.hasAlternativeSource()) {
                    playWithAds(false, error)
                } else {
                    player.prepare()
                }
            }, getRetryBackoffMs())
        } else {
            ioScope.launch {
                val forceRefresh = user.requestTokens("player_error") ?: false
                withContext(mainScope.coroutineContext) {
                    if (forceRefresh) {
                        playWithAds(false, error)
                    } else {
                        showErrorToast(error.localizedMessage)
                    }
                }
            }
        }
    }

    /**
     * Moves by offset chapters from the one containing the current position, clamped to the first
     * and last chapter; for example, with 5 chapters, index 4 plus 1 gives 5, which is clamped to
     * 4 and restarts the last chapter.
     */
    private fun seekToChapterOffset(offset: Int) {
        val chaptersResponse = chaptersResponse ?: return
        val chapters = chaptersResponse.chapters
        if (chapters.isNullOrEmpty()) return

        val currentChapterIndex = chaptersResponse.findChapterIndex(currentPosition)
        // leave if no chapter matches the current position
        if (currentChapterIndex == -1) return

        // jump to the next or to the previous chapter
        val nextIndex = currentChapterIndex + offset
        val startIndex = nextIndex.coerceAtLeast(0).coerceAtMost(chaptersResponse.chapterCount() - 1)
        val nextChapter: Chapter? = chaptersResponse.getChapter(startIndex)
        nextChapter?.let {
            val startFrom = it.startTime
            // startTime is converted from milliseconds to whole seconds because seekToPosition
            // takes seconds.
            seekToPosition(TimeUnit.MILLISECONDS.toSeconds(startFrom).toInt())
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // A permanent or temporary loss pauses only when playback was requested, and it
                // marks the pause as focus-driven.
                if (player.playWhenReady) {
                    pausedByFocus = true
                    wasPlaying = true
                    togglePlayback(false)
                }
            }
            // Ducking lowers the volume to 30 %; GAIN and togglePlayback set it back to 1.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.volume = 0.3F
            AudioManager.AUDIOFOCUS_GAIN -> {
                pausedByFocus = false
                player.volume = 1F
                // Playback resumes only if it was running when focus was lost or while it was last
                // ready.
                if (!player.playWhenReady && wasPlaying) {
                    mainScope.launch {
                        _events.emit(PlayRequestMessage(true))
                    }
                    player.playWhenReady = true
                }
            }
        }
    }

    fun skipForward() {
        seekToChapterOffset(1)
    }

    fun skipBackward() {
        seekToChapterOffset(-1)
    }

    /**
     * Flips between play and pause; the flag matters only when pausing, where true also clears the
     * focus flags so focus gain will not resume.
     */
    fun togglePlayback(pauseDueToLossFocusPermanent: Boolean) {
        // do nothing if trying to play while the player plays the announcement
        if (announcementPlayer?.isPlaying == true) return

        if (player.playWhenReady) {
            player.playWhenReady = false
            releaseWifiLock()

            if (pauseDueToLossFocusPermanent) {
                pausedByFocus = false
                wasPlaying = false
            }
        } else {
            // show an ad before playback when it is required
            if (!user.isSubscribed() && !book.isFree && !book.isPurchased && configHelper.isAdsEnabled()) {
                val needsAds = !adsManager.isAdWatched()
                if (needsAds) {
                    adsManager.showAd(AdsManager.Placement.PLAYER)
                    return
                }
            }

            // rewind to the beginning if it reached the end
            val currentSeconds = TimeUnit.SECONDS.toMillis(book.duration.toLong())
            if (player.currentPosition >= currentSeconds) {
                seekToPosition(0)
            }

            mainScope.launch {
                _events.emit(PlayRequestMessage(true))
            }

            player.volume = 1F
            player.playWhenReady = true

            pausedByFocus = false
            wasPlaying = true
            // Focus is requested at once; onIsPlayingChanged later requests it again through state
            // 3.
            requestAudioFocus()
        }
    }

    /**
     * Takes whole seconds; for example, with a duration of 3600, 4000 becomes 3600 and -5 becomes
     * 0, and the millisecond seek is posted to the player thread.
     */
    fun seekToPosition(newPositionSecs: Int) {
        val duration = book.duration
        // makes the position stay in the range of the audiobook
        val seconds = newPositionSecs.coerceAtLeast(0).coerceAtMost(duration)

        mainHandler.post {
            player.seekTo(TimeUnit.SECONDS.toMillis(seconds.toLong()))
        }
    }

    fun setChapters(response: ChaptersListResponse?) {
        chaptersResponse = response
    }

    /**
     * Adds a signed number of seconds to the current position; for example 65 400 ms minus 30 s
     * gives 35 400 ms, which truncates to 35 s, and results below zero are clamped to 0 by
     * seekToPosition.
     */
    fun seekBy(seconds: Int) {
        if (seconds == 0) return
        val newPositionMillis = currentPosition + TimeUnit.SECONDS.toMillis(seconds.toLong())
        val newPositionSecs = TimeUnit.MILLISECONDS.toSeconds(newPositionMillis)
        seekToPosition(newPositionSecs.toInt())
    }

    /**
     * Does nothing when ads are disabled; without tokens it broadcasts that tokens are loading and
     * requests them, and for unsubscribed users with tokens it plays the announcement if it
     * exists.
     */
    fun resumePlayback() {
        if (!configHelper.isAdsEnabled()) return

        if (!user.hasTokens()) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("playerTokensLoading"))

            ioScope.launch {
                val forceRefresh = user.requestTokens("progress_timer") ?: false
                withContext(mainScope.coroutineContext) {
                    if (!forceRefresh) {
                        showErrorToast(context.getString(R.string.failed_to_get_ad_token))
                    }
                }
            }
        } else if (!user.isSubscribed() && prefUtils.isAnnouncementEnabled()) {
            // play announcement if not subscribed
            announcementPlayer?.start()
        }
    }

    /**
     * The flag counts buffering as playing, as isPlayerActive decides.
     */
    private fun broadcastState() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val intent = Intent("playerStateChanged").apply {
            putExtra("isPlaying", isPlayerActive(player))
        }

        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * The position is sent as whole seconds, truncated from milliseconds.
     */
    private fun broadcastPosition() {
        val currentPosition =
            TimeUnit.MILLISECONDS.toSeconds(currentPosition)
        val intent = Intent("playerPositionChanged").apply {
            putExtra("seconds", currentPosition)
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    // buffering counts as playing
    private fun isPlayerActive(player: Player): Boolean {
        return when (player.playbackState) {
            Player.STATE_BUFFERING -> true
            Player.STATE_READY -> player.isPlaying
            else -> false
        }
    }

    /**
     * For downloaded books the toast is always shown; for streams it is shown only when a
     * connection is reported, so offline stream failures stay silent. The optional message is
     * inserted between the two string resources.
     */
    private fun showErrorToast(statusMessage: String?) {
        if (isDownloaded) {
            val fullMessage = StringBuilder().apply {
                append(context.getString(R.string.failed_to_play_downloaded_book_first))
                statusMessage?.let { append(": $it") }
                append(". ")
                append(context.getString(R.string.failed_to_play_downloaded_book_last))
            }.toString()

            mainHandler.post {
                Toast.makeText(
                    context,
                    fullMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            val networkAvailable = networkHelper.isConnected(true)
            if (networkAvailable) {
                val fullMessage = StringBuilder().apply {
                    append(context.getString(R.string.failed_to_play_stream_first))
                    statusMessage?.let { append(": $it") }
                    append(". ")
                    append(context.getString(R.string.failed_to_play_stream_last))
                }.toString()

                mainHandler.post {
                    Toast.makeText(context, fullMessage, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * In milliseconds, read straight from the player, so it should be read on the main thread.
     */
    val currentPosition: Long
        get() = player.currentPosition

    val isPlaying: Boolean
        get() = isPlayerActive(player)

    /**
     * On API 26+ only the last stored request is abandoned, and nothing happens if no request was
     * made; older versions abandon by listener.
     */
    private fun releaseAudioFocus() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(this)
        }
    }

    /**
     * Each call builds a new request and overwrites the stored one; the result of the request is
     * not checked.
     */
    private fun requestAudioFocus() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val attributes = android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            val focusRequest = android.media.AudioFocusRequest.Builder(android.media.AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(this)
                .build()
            audioManager.requestAudioFocus(focusRequest)
            audioFocusRequest = focusRequest
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(
                this,
                android.media.AudioManager.STREAM_MUSIC,
                android.media.AudioManager.AUDIOFOCUS_GAIN
            )
        }
    }

    /**
     * Cancels the collector and timer first so no timer restarts, then removes the listener before
     * releasing the player so no further callbacks reach it, and finally cancels both scopes and
     * drops the Wi-Fi lock.
     */
    fun release() {
        collectJob.cancel()

        progressTimer?.cancel()
        progressTimer = null

        player.removeListener(playerListener)
        player.release()

        announcementPlayer?.release()
        announcementPlayer = null

        if (mainScope.isActive) mainScope.cancel()
        if (ioScope.isActive) ioScope.cancel()

        releaseWifiLock()
    }

    /**
     * Messages carried by events; PlaybackEndMessage keeps its bookId private, though it still
     * takes part in the data class equality.
     */
    abstract class PlayerMessage
    data class PlaybackProgressMessage(val progress: Long) : PlayerMessage()
    data class PlaybackEndMessage(private val bookId: Int) : PlayerMessage()
    data class PlayerSpeedMessage(val speed: Float) : PlayerMessage()
    data class PlayingMessage(val playing: Boolean) : PlayerMessage()
    class ReloadMessage : PlayerMessage()
    /**
     * Emitted when playback is requested, either from togglePlayback or when regained focus
     * resumes a paused player.
     */
    class PlayRequestMessage(val enabled: Boolean) : PlayerMessage()
}
