package app.playback

import app.ads.AdsController
import app.ads.FabPlacement
import android.content.Context
import app.billing.AdTrigger
import app.billing.ConnectionState
import com.zenvivex.mirelia.MireliaApplication
import app.billing.PreferenceStore
import app.billing.PromoDialogManager
import app.billing.SubscriptionRepository
import app.billing.SubscriptionUtils
import app.bookmark.ProgressSyncManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkMonitor
import app.stats.ReadingMode
import app.stats.StatsSender
import app.time.Clock

/**
 * Presenter responsible for managing playback lifecycle, ads, and playback statistics.
 */
class PlaybackPresenter(
    val adsManager: AdsController,
    val user: User,
    apiInterface: ApiInterface,
    val networkHelper: NetworkMonitor,
    val booksManager: ProgressSyncManager,
    val prefUtils: PreferenceStore,
    val configHelper: ConnectionState,
    val purchaseDialogsHelper: PromoDialogManager,
    val promoManager: SubscriptionRepository,
    isAds: Boolean,
    val book: Book,
    val playerMediaSession: MediaPlaybackController,
    val context: Context,
    val clock: Clock
) {

    val timeoutMillis = TimeUnit.MINUTES.toMillis(5)

    var playbackSpeed: Float = 1f

    /** Coroutine scope running on the IO dispatcher. */
    val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Coroutine scope bound to the main thread. */
    val workScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var lastSyncMillis: Long = 0
    val playbackSession: StatsSender? = StatsSender.createStatsSender(
        if (isAds) ReadingMode.ADS else ReadingMode.AUDIO,
        context,
        user,
        apiInterface,
        networkHelper,
        uiScope
    )

    /**
     * Read once at construction; the loop checks only this field, so a subscription change must be
     * assigned here to stop promos and interstitials.
     */
    var isSubscribed = user.prefUtils.isSubscriptionActive

    /** Starts the coroutine handling periodic tasks. */
    init {
        // The controller's messages (position ticks, speed, end of book) drive progress saving.
        workScope.launch { playerMediaSession.eventFlow.collect(PlaybackFlowCollector(1, this@PlaybackPresenter)) }
        uiScope.launch {
            while (true) {
                delay(1_000)
                if (playerMediaSession.isPlaying) {
                    // lastSyncMillis starts at 0, so the first playing tick records progress once
                    // clock.currentTimeMillis() exceeds 300000 ms; after that, at most once per 5 minutes of
                    // playback.
                    if (clock.currentTimeMillis() - lastSyncMillis > timeoutMillis) {
                        // Show mid-playback promo offers when appropriate.
                        if (!isSubscribed) {
                            purchaseDialogsHelper.maybeShowPromoBanner()
                        }
                        // The loop runs on Dispatchers.IO, so recordProgress is switched to the
                        // main thread here.
                        withContext(Dispatchers.Main) {
                            recordProgress(false)
                        }
                        // The timestamp is taken after the send finishes, so the next interval
                        // counts from then.
                        lastSyncMillis = clock.currentTimeMillis()
                        // An interstitial is due every interval of playback.
                        adsManager.showInterstitial(FabPlacement.APP_SCREEN, true)
                    }
                }
                // Checked on every tick, whether or not playback is running.
                if (!isSubscribed) {
                    adsManager.showInterstitial(FabPlacement.APP_SCREEN, false) // keeps one loaded
                }
            }
        }
    }

    /**
     * Release resources and cancel pending jobs.
     */
    fun release() {
        playbackSession?.close()
        if (uiScope.isActive) {
            // Cancelling ends the loop at its next delay.
            uiScope.cancel()
        }
        if (workScope.isActive) {
            workScope.cancel()
        }
    }

    /**
     * The book-finished offer once the promo subscriptions are loaded: a dialog over the app when it
     * is in front, else the notification that opens it.
     */
    suspend fun showPromoSubscriptions() = withContext(Dispatchers.Main) {
        val activity = MireliaApplication.currentActivity()
        if (activity != null && !activity.isFinishing) {
            val dialog = purchaseDialogsHelper.createDialog(AdTrigger.BOOK_ENDED, "Player service", user, false, book, null)
            dialog?.show(activity.supportFragmentManager, dialog.dialogTag())
        } else {
            purchaseDialogsHelper.showBookFinishedNotification()
        }
    }

    /**
     * Sends playback progress through the stats sender and, on Samsung devices,
     * accumulates the listened seconds in preferences.
     */
    fun recordProgress(fromCurrentPosition: Boolean) {
        // Offline means downloaded and also either purchased or covered by an active subscription.
        val isBookOffline = book.isDownloaded(
            context,
            booksManager,
            prefUtils
        ) && (book.isPurchased() || user.prefUtils.isSubscriptionActive)
        val listenedSeconds = playbackSession?.sendProgress(
            book.id,
            playbackSpeed,
            fromCurrentPosition,
            isBookOffline
        ) ?: 0L
        // Adds to the running total on each progress send until did_check_manufacturer becomes
        // true; zero is added when there is no stats sender.
        if (SubscriptionUtils.isSamsung && !prefUtils.getBooleanOr("did_check_manufacturer", false)) {
            prefUtils.setLong(
                prefUtils.getLong("samsung_listened_seconds") + listenedSeconds,
                "samsung_listened_seconds"
            )
        }
    }
}
