/*
 * Builds one FullScreenAdManager per ad placement: player and FAB interstitials, player and reader
 * rewarded, app open, and custom rewarded. Their callbacks are routed through trackAdEvent into a
 * single shared pendingRecord. A free-seconds budget is kept in AppParams: consumeFreeSeconds
 * spends it, a completed rewarded ad adds to it, and at zero showAdsPrompt shows a dialog or posts
 * a notification. A rewarded request tries a web page first, then the SDK ad for its mode, then
 * the custom rewarded ad. Each ad record is posted to the API, and failed or unauthorized records
 * are cached as files that sendCachedRecords resends later.
 */
package app.ads

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.config.AppParams
import app.catalog.CurrentBookHelper
import app.collection.CollectionActionsHandler
import app.billing.PreferenceStore
import app.billing.PromoDialogManager
import app.billing.TrackingUtils
import app.ui.fragment.ResumePlaybackDialog
import app.time.Clock
import app.billing.SubscriptionUtils
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.ui.MainActivity
import app.utils.SetAdsListener
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.my.target.common.MyTargetPrivacy
import com.yandex.mobile.ads.common.MobileAds
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The init block assigns every ad manager field, so all managers exist as soon as the constructor
 * returns.
 */
class AdsController(
    adsProvidersManager: ProviderChooser,
    internal val config: AppParams,
    internal val prefUtils: PreferenceStore,
    internal val trackingUtils: TrackingUtils,
    private val purchaseDialogsHelper: PromoDialogManager,
    internal val user: User,
    private val currentBookHelper: CurrentBookHelper,
    private val apiInterface: ApiInterface,
    internal val appContext: Context,
    internal val clock: Clock,
) {
    /**
     * Used for preference writes, cache files and API calls; SupervisorJob keeps one failed launch
     * from cancelling the others, and the runBlocking calls below reuse this context to wait on
     * config reads and writes.
     */
    internal val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Used for SDK load and show calls that have to run on the main thread.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Mode of the last request made through requestRewarded; reset clears it.
     */
    var pendingType: PlayerMode? = null
    /**
     * Wall-clock millis at which showRewarded opened the rewarded web page.
     */
    var rewardedWebOpenedAt: Long = 0L
    /** When the rewarded web page last came back to the app. */
    var lastWebRewardTime: Long = 0L
    /**
     * Mode of the last web reward attempt; onWebRewardFailed reuses it to go on with the SDK ad.
     */
    var lastRewardedType: PlayerMode = PlayerMode.PLAYER
    /**
     * The web page is opened only while this is false; showRewarded sets it on its first pass.
     */
    var webRewardOpened = false
    /**
     * The single ad record being built: trackAdEvent, trackClick and trackAdFailure fill it in,
     * and sendPendingRecord clears it once it is sent or cached.
     */
    internal var pendingRecord: AdEvent? = null
    /**
     * When set, trackAdEvent derives the record's duration from it; it is cleared together with
     * pendingRecord.
     */
    var recordStartDate: Date? = null
    /**
     * Remembers whether the last consumeFreeSeconds call saw a subscriber, so the switch back to
     * free flushes the cache exactly once.
     */
    private var wasPremium = false
    internal var playerControls: PlayerControls? = null
    internal var rewardAmount = 0
    /**
     * Listener for the FAB interstitial; its presence adds an 8 second delay to FAB loads, and
     * showInterstitial completes it with false when ads are off.
     */
    var fabAdListener: SetAdsListener? = null
    /**
     * Ads counted by markShown since the last reset.
     */
    var shownAdsCount = 0
    val adsModel = AdsModel(prefUtils)
    private val playerInterstitial: FullScreenAdManager
    internal val fabInterstitial: FullScreenAdManager
    internal val playerRewarded: FullScreenAdManager
    internal val readerRewarded: FullScreenAdManager
    internal val appOpen: FullScreenAdManager
    /**
     * Counter for the custom rewarded fallback in showRewarded; the trace is shown there.
     */
    internal var customRewardedAttempts = 0
    private val customRewarded: FullScreenAdManager


    init {
        // Both interstitial managers share this listener, and both rewarded managers share
        // rewardedListener.
        val interstitialListener = InterstitialEventListener(this)
        val appOpenListener = AdEventHandler(this, 0)
        val rewardedListener = AdEventHandler(this, 1)
        val customRewardedListener = CollectionActionsHandler(0, this)

        // Records cached by earlier sessions are flushed in the background; sendCachedRecords
        // returns at once if the user is not authorized.
        ioScope.launch {
            sendCachedRecords()
        }

        val playerInterId = appContext.getString(R.string.player_interstitial_id)
        val yandexPlayerInterId = appContext.getString(R.string.yandex_player_interstitial_id)
        // Each manager gets the chooser plus one unit id per provider, keyed by AdProvider.
        playerInterstitial = FullScreenAdManager(
            adsProvidersManager,
            AdFormat.INTERSTITIAL,
            mapOf(
                AdProvider.ADMOB to playerInterId,
                AdProvider.YANDEX to yandexPlayerInterId,
            ),
            trackingUtils,
            clock
        ).apply { listener = interstitialListener }

        val fabFullscreenId = appContext.resources.getString(R.string.player_fab_interstitial_ad_id)
        val yandexReaderInterId = appContext.resources.getString(R.string.yandex_player_interstitial_id)
        fabInterstitial = FullScreenAdManager(
            adsProvidersManager,
            AdFormat.INTERSTITIAL,
            mapOf(
                AdProvider.ADMOB to fabFullscreenId,
                AdProvider.YANDEX to yandexReaderInterId,
            ),
            trackingUtils,
            clock
        ).apply { listener = interstitialListener }

        val playerRewardedId = appContext.getString(R.string.player_rewarded_id)
        val yandexPlayerRewardedId = appContext.resources.getString(R.string.yandex_player_rewarded_id)
        playerRewarded = FullScreenAdManager(
            adsProvidersManager,
            AdFormat.REWARDED,
            mapOf(
                AdProvider.ADMOB to playerRewardedId,
                AdProvider.YANDEX to yandexPlayerRewardedId,
            ),
            trackingUtils,
            clock
        ).apply { listener = rewardedListener }

        val playerRdRewardedId = appContext.getString(R.string.reader_rewarded)
        val yandexReaderRewardedId = appContext.resources.getString(R.string.yandex_reader_rewarded)
        readerRewarded = FullScreenAdManager(
            adsProvidersManager,
            AdFormat.REWARDED,
            mapOf(
                AdProvider.ADMOB to playerRdRewardedId,
                AdProvider.YANDEX to yandexReaderRewardedId,
            ),
            trackingUtils,
            clock
        ).apply { listener = rewardedListener }

        val appRewardedId = appContext.getString(R.string.admob_app_open)
        val yandexAppRewardedId = appContext.resources.getString(R.string.yandex_app_open)
        appOpen = FullScreenAdManager(
            adsProvidersManager,
            AdFormat.APP_OPEN,
            mapOf(
                AdProvider.ADMOB to appRewardedId,
                AdProvider.YANDEX to yandexAppRewardedId,
            ),
            trackingUtils,
            clock
        ).apply { listener = appOpenListener }

        // The custom rewarded manager has no SDK unit ids, only its own listener.
        customRewarded = FullScreenAdManager(
            adsProvidersManager,
            AdFormat.CUSTOM_REWARDED,
            emptyMap(),
            trackingUtils,
            clock
        ).apply { listener = customRewardedListener }

        ioScope.launch {
            sendPendingRecord(this@AdsController)
        }
        // The app open ad is requested at startup, so showAppOpenAd can find it already loaded.
        appOpen.loadAd(-1L, appContext)
    }

    internal fun onPlayerInterstitialEvent(
        adType: String,
        provider: AdProvider,
        rewarded: Boolean,
        closed: Boolean,
        bookId: String?,
    ) {
        trackAdEvent(this, adType, provider, rewarded, closed, bookId)
    }

    internal fun onReaderRewardedEvent(
        adType: String,
        provider: AdProvider,
        rewarded: Boolean,
        closed: Boolean,
        bookId: String?,
    ) {
        trackAdEvent(this, adType, provider, rewarded, closed, bookId)
        // A reader ad that paid out removes the notification posted by showAdsPrompt, since both
        // use id 1019.
        if (rewarded) {
            cancelAdNotification(this)
        }
    }

    internal fun onAppOpenEvent(
        adType: String,
        provider: AdProvider,
        rewarded: Boolean,
        closed: Boolean,
        bookId: String?,
    ) {
        trackAdEvent(this, adType, provider, rewarded, closed, bookId)
    }

    /**
     * Null records are ignored; otherwise the write runs on the IO scope and this returns at once.
     */
    fun saveRecord(record: AdEvent?) {
        if (record == null) return
        ioScope.launch {
            AdRecordCache.save(appContext, record)
        }
    }

    /**
     * Clears per-request player state and the shown count; webRewardOpened and
     * customRewardedAttempts keep their values.
     */
    fun reset() {
        pendingType = null
        playerRewarded.resetState()
        readerRewarded.resetState()
        playerControls = null
        shownAdsCount = 0
    }

    /**
     * Channels exist only on API 26 and later; showAdsPrompt posts to this same "ads_channel" id.
     */
    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(
            "ads_channel",
            appContext.getString(R.string.ads_notifications_channel_description),
            importance
        )

        // No lights, vibration or badge, and low importance means the channel makes no sound.
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.setShowBadge(false)

        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Blocks the calling thread until config returns the remaining budget.
     */
    fun getFreeSeconds(): Int = runBlocking(ioScope.coroutineContext) { config.getFreeSeconds() }

    /**
     * The app open manager is not checked here, so an app open ad does not count as showing for
     * the other formats.
     */
    fun isAdShowing(): Boolean {
        return playerInterstitial.showing || fabInterstitial.showing || playerRewarded.showing ||
            readerRewarded.showing || customRewarded.showing
    }

    /**
     * Locks on this, the same lock as the synchronized block in trackAdEvent, so spending and the
     * +600 reward never interleave their reads and writes.
     */
    @Synchronized
    fun consumeFreeSeconds(seconds: Int, type: PlayerMode): Int {
        var secondsLeft: Int = getFreeSeconds()
        // Subscribers spend nothing, and the flag records that they were premium.
        if (user.isSubscribed()) {
            wasPremium = true
        } else if (wasPremium) {
            wasPremium = false
            ioScope.launch { sendCachedRecords() }
        } else {
            // Example: 30 seconds left and 45 consumed gives -15, which is clamped to 0, stored,
            // broadcast, and triggers the prompt.
            secondsLeft -= seconds
            if (secondsLeft < 0) {
                secondsLeft = 0
            }
            // The write is awaited, so a read right after this sees the new value.
            runBlocking(ioScope.coroutineContext) { config.setFreeSeconds(secondsLeft) }

            // "fsc" tells local listeners that the free-seconds value changed; the same action is
            // sent after a reward.
            LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(Intent("fsc"))
            if (secondsLeft == 0) {
                showAdsPrompt(type)
            }
        }
        return secondsLeft
    }

    fun loadAd(manager: FullScreenAdManager, placement: FabPlacement) {
        // Example: a FAB load with fabAdListener set waits 8000 ms; every other load passes 0.
        val delay = if (placement == FabPlacement.PLAYER_FAB && fabAdListener != null) TimeUnit.SECONDS.toMillis(8) else 0L

        // && binds tighter than ||, so each placement checks only its own interstitial's loading
        // flag before a load starts.
        if (placement == FabPlacement.APP_SCREEN && !playerInterstitial.loading ||
            placement == FabPlacement.PLAYER_FAB && !fabInterstitial.loading
        ) {
            // The SDKs load on the main thread; the player's ad loop calls in from IO.
            mainScope.launch { manager.loadAd(delay, appContext) }
        }
    }

    /**
     * A loaded ad is shown only when delay is true; with false it is left loaded for a later call.
     */
    fun showInterstitial(adType: FabPlacement, delay: Boolean) {
        val isFab = adType == FabPlacement.PLAYER_FAB

        // Only the FAB placement has a listener to complete.
        val (ad, listener) = when {
            isFab -> fabInterstitial to fabAdListener
            else -> playerInterstitial to null
        }

        // Ads run only for non-subscribers who accepted the ads model, which is the same key
        // AdsModel reads.
        if (!user.isSubscribed() && prefUtils.getBoolean("ads_model_accepted")) {
            when {
                ad.loaded -> {
                    if (delay && !isAdShowing()) {
                        // The show runs on the main scope, and only when there is a current
                        // activity.
                        MireliaApplication.currentActivity()?.let { mainScope.launch { ad.showAd(it) } }
                    }
                }
                // The ad is not loaded yet, so a load starts and nothing is shown on this call.
                adType == FabPlacement.PLAYER_FAB -> loadAd(ad, FabPlacement.PLAYER_FAB)
                adType == FabPlacement.APP_SCREEN -> loadAd(ad, FabPlacement.APP_SCREEN)
            }
        } else {
            // With ads off, the FAB caller is told that no ad will run; for the app screen the
            // listener is null and nothing happens.
            listener?.complete(false)
        }
    }

    /**
     * Shows the rewarded ad if it is loaded and controls are attached; otherwise it starts one
     * load, and a load already in progress is left alone.
     */
    fun loadRewarded(type: PlayerMode, delay: Boolean) {
        val adMobEnabled = !user.isSubscribed() && prefUtils.getBoolean("ads_model_accepted")
        if (!adMobEnabled) {
            // With no ad to show the controls start at once, and no load is started.
            playerControls?.start()
            return
        }

        val context = appContext
        val defaultDelay = -1L

        when (type) {
            PlayerMode.PLAYER -> {
                when {
                    playerRewarded.loaded -> {
                        if (playerControls != null) {
                            showRewarded(type, delay)
                        }
                    }
                    // Example: with delay true the load waits 5000 ms; otherwise -1L is passed on
                    // unchanged.
                    !playerRewarded.loading -> playerRewarded.loadAd(if (delay) TimeUnit.SECONDS.toMillis(5) else defaultDelay, context)
                }
            }
            PlayerMode.READER -> {
                when {
                    readerRewarded.loaded -> {
                        if (playerControls != null) {
                            showRewarded(type, delay)
                        }
                    }
                    !readerRewarded.loading -> readerRewarded.loadAd(if (delay) TimeUnit.SECONDS.toMillis(5) else defaultDelay, context)
                }
            }
        }
    }

    /**
     * Uploads each cached record file in filesDir, one API call per file.
     */
    suspend fun sendCachedRecords() {
        if (!user.authorizedState.value) return

        appContext.filesDir.listFiles()?.forEach { file ->
            val name = file.name
            // Only files with this prefix are records; other files in filesDir are skipped.
            if (!name.startsWith("ads_cache")) return@forEach

            // A file that cannot be opened or parsed yields null and stays on disk for a later
            // flush.
            val record: AdEvent? = runCatching {
                InputStreamReader(appContext.openFileInput(name)).use { reader ->
                    val bufferedReader = BufferedReader(reader)
                    val recordType = object : TypeToken<AdEvent>() {}.type
                    Gson().fromJson<AdEvent>(bufferedReader, recordType)
                }
            }.getOrNull()

            if (record != null) {
                // A file is deleted only after a successful response, so a failed upload is
                // retried on the next flush.
                apiInterface.trackAd(record).onSuccess { response ->
                    if (response.isSuccess()) file.delete()
                }
            }
        }
    }

    /**
     * A fire-and-forget write; unlike consumeFreeSeconds, it does not wait or broadcast.
     */
    fun setFreeSeconds(seconds: Int) {
        ioScope.launch {
            config.setFreeSeconds(seconds)
        }
    }

    /**
     * Sets the local tracking flag and passes the same consent to both the myTarget and the Yandex
     * SDK.
     */
    fun setUserConsent(consentGiven: Boolean) {
        trackingUtils.adIdTrackingEnabled = consentGiven
        MyTargetPrivacy.setUserConsent(consentGiven)
        MobileAds.setUserConsent(consentGiven)
    }

    /**
     * Subscribers and an ad already on screen stop this; otherwise a recent loaded ad is shown,
     * and a stale or missing one is reloaded.
     */
    fun showAppOpenAd(activity: MainActivity) {
        if (user.isSubscribed()) {
            return
        }

        if (isAdShowing()) {
            return
        }

        // A loaded app open ad is shown only within 4 hours after loading
        val shouldShowAd = appOpen.let { adManager ->
            (adManager.yandexAppOpenAd != null || adManager.admobAppOpenAd != null) &&
                (System.currentTimeMillis() - adManager.loadStartTime < 14400000L)
        }
        if (shouldShowAd) {
            // The show call is moved onto the main thread.
            ioScope.launch {
                withContext(Dispatchers.Main) { appOpen.showAd(activity) }
            }
        } else {
            // Also reached when an ad exists but is older than the window, so a later call finds a
            // fresh one.
            appOpen.loadAd(-1L, appContext)
        }
    }

    /**
     * Works in three tiers: the web page once, then the SDK rewarded ad for the mode, then the
     * custom rewarded ad.
     */
    fun showRewarded(type: PlayerMode, showImmediately: Boolean) {
        if (isAdShowing()) return

        val activity = MireliaApplication.currentActivity() ?: return
        // The first request opens the rewarded web page instead of an SDK ad
        if (!webRewardOpened) {
            // The flag is set before the book check, so a missing current book still uses up the
            // web attempt.
            webRewardOpened = true

            val book = currentBookHelper.getCurrentBook() ?: return
            val (productType, bookType) = when (type) {
                PlayerMode.PLAYER -> "audiobooks" to "audiobook"
                PlayerMode.READER -> "ebooks" to "ebook"
            }
            val userId = user.merchantId
            val rewardId = type.ordinal
            val schemeUri = activity.getString(R.string.app_scheme)

            // A new random token is stored under a preference key for each web attempt and read
            // back into the query below.
            val sessionToken = UUID.randomUUID().toString()
            prefUtils.write(stringPreferencesKey("last_rewarded_ad_web_token"), sessionToken)
            lastRewardedType = type
            // The opening time is kept with lastRewardedType, which onWebRewardFailed reuses for
            // the SDK attempt.
            rewardedWebOpenedAt = System.currentTimeMillis()
            MireliaApplication.currentActivity()?.onRewardWebOpened()

            val bookId = book.id
            val token = prefUtils.readValue(stringPreferencesKey("last_rewarded_ad_web_token")) as String?
            val seconds = getFreeSeconds()

            // The query carries the product type, the user id, the mode's ordinal as reward id,
            // the token, the app scheme and the current free seconds.
            val url = StringBuilder()
                .append("https://audiobooks.example/")
                .append(bookType)
                .append("/")
                .append(bookId)
                .append("?productType=")
                .append(productType)
                .append("&user_id=")
                .append(userId)
                .append("&reward_id=")
                .append(rewardId)
                .append("&token=")
                .append(token)
                .append("&scheme=")
                .append(schemeUri)
                .append("&guide=1")
                .append("&time=")
                .append(seconds)
                .toString()
            SubscriptionUtils.openUrl(activity, url)
            return
        }

        // A failed SDK load skips the SDK branch and goes straight to the custom fallback below.
        val loadFailed = when (type) {
            PlayerMode.PLAYER -> playerRewarded.failed
            PlayerMode.READER -> readerRewarded.failed
        }

        if (!loadFailed) {
            val adReady = when (type) {
                PlayerMode.PLAYER -> playerRewarded.loaded
                PlayerMode.READER -> readerRewarded.loaded
            }

            // When the ad is not ready a load is requested; loadRewarded waits 5 s first when
            // showImmediately is true.
            if (!adReady) {
                loadRewarded(type, showImmediately)
            }

            // adReady was read before loadRewarded ran, so this branch only uses an ad that was
            // already loaded.
            if (adReady) {
                val dialogsHelper = purchaseDialogsHelper
                when {
                    type == PlayerMode.PLAYER && playerRewarded.loaded -> {
                        if (!playerRewarded.showing) {
                            playerRewarded.showAd(activity)
                            // Tells the promo dialogs that a rewarded ad was shown.
                            dialogsHelper.rewardedAdShown = true
                        }
                    }
                    type == PlayerMode.READER && readerRewarded.loaded -> {
                        if (!readerRewarded.showing) {
                            readerRewarded.showAd(activity)
                            dialogsHelper.rewardedAdShown = true
                        }
                    }
                }
                // The custom fallback is skipped whenever an SDK ad was ready.
                return
            }
        }

        // When showImmediately is true and the SDK ad is still loading, nothing more happens and
        // the call waits for that load.
        val loading = when (type) {
            PlayerMode.PLAYER -> playerRewarded.loading
            PlayerMode.READER -> readerRewarded.loading
        }

        // Fall back to the custom rewarded ad; every fifth attempt retries the SDK ad first
        if (!showImmediately || !loading) {
            // Trace: calls one to five show the custom ad and leave the counter at 5; the sixth
            // call resets it to 0 and re-enters showRewarded, which tries the SDK ad and, if that
            // is still unavailable, shows the custom ad again with the counter back at 1.
            when (customRewardedAttempts) {
                0 -> {
                    customRewardedAttempts += 1
                    customRewarded.showAd(activity)
                }
                in 1..4 -> {
                    customRewarded.showAd(activity)
                    customRewardedAttempts += 1
                }
                else -> {
                    customRewardedAttempts = 0
                    showRewarded(type, showImmediately)
                }
            }
        }
    }

    /**
     * Attaches the controls that loadRewarded starts or checks, and asks for an immediate show
     * only while playback is running.
     */
    fun requestRewarded(type: PlayerMode, playerControls: PlayerControls?) {
        this.playerControls = playerControls
        pendingType = type
        showRewarded(type, playerControls?.isPlaying() ?: false)
    }

    // The names the callers use for the members above.
    val scope get() = ioScope
    fun getRewardSeconds(): Int = getFreeSeconds()
    fun getRemainingSeconds(): Int = getFreeSeconds()
    fun consumeReward(seconds: Int, type: PlayerMode): Int = consumeFreeSeconds(seconds, type)
    fun setPendingAd(type: PlayerMode, playerControls: PlayerControls?) = requestRewarded(type, playerControls)
    fun showAd(adType: FabPlacement, delay: Boolean) = showInterstitial(adType, delay)

    /** The listening time is used up: the ads prompt is shown (a notification without a screen). */
    fun notifyAdReady(type: PlayerMode) = showAdsPrompt(type)

    /**
     * Without a current activity, a notification opens MainActivity with the mode and startPlay
     * extras; with an activity, a ResumePlaybackDialog is shown.
     */
    fun showAdsPrompt(type: PlayerMode) {
        if (MireliaApplication.currentActivity() == null) {
            val context = appContext

            val intent = Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a
                // new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("requestCode", 1056)
                putExtra("startPlay", true)
                putExtra("adsType", type)
            }

            // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same request
            // code, and a mutability flag is required on API 31 and later.
            val pendingIntent = PendingIntent.getActivity(
                context,
                1056,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(context, "ads_channel").apply {
                setSmallIcon(R.drawable.ic_stat_icon)
                setContentTitle(context.getString(R.string.ads_notification_title))
                setContentText(context.getString(R.string.ads_notification_message))
                setContentIntent(pendingIntent)
                setSound(null)
                setOnlyAlertOnce(true)
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                setCategory(NotificationCompat.CATEGORY_PROMO)
            }

            val notification = builder.build()
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Id 1019 is the same id that cancelAdNotification clears.
            notificationManager.notify(1019, notification)
            return
        }

        // The lock and the tag check keep two prompts from stacking a second dialog.
        synchronized(this) {
            // The activity is read again inside the lock because it may have gone away since the
            // check above.
            val activity: MainActivity = MireliaApplication.currentActivity() ?: return
            val fragmentManager = activity.supportFragmentManager
            if (fragmentManager.findFragmentByTag(ResumePlaybackDialog.TAG) != null) {
                return
            }

            val dialog = ResumePlaybackDialog().apply {
                playerSource = type
            }
            // Any exception from show, such as one thrown after the activity saved its state, is
            // dropped and no dialog appears.
            runCatching {
                dialog.show(activity.supportFragmentManager, ResumePlaybackDialog.TAG)
            }
        }
    }

    /** A click on the custom ad marks the pending record; it is sent with the ad's result. */
    fun trackClick(type: String, provider: String?, bookId: String?) {
        // Reuses a record that earlier ad events already started, so the click joins that record.
        if (pendingRecord == null) {
            pendingRecord = AdEvent().apply {
                adType = type
                this.provider = provider
                adUnitId = bookId
            }
        }
        pendingRecord?.click = true
    }

    /** The rewarded web page came back with an error: the request goes on to the SDK ad (the web attempt is used up). */
    suspend fun onWebRewardFailed() = withContext(Dispatchers.Main) {
        showRewarded(lastRewardedType, true)
    }

    fun trackAdFailure(type: String, provider: String?, bookId: String?) {
        if (pendingRecord == null) {
            pendingRecord = AdEvent().apply {
                adType = type
                this.provider = provider
                adUnitId = bookId
            }
        }
        // A failure record has zero duration and is sent at once.
        pendingRecord?.apply {
            failed = true
            duration = 0.0
        }
        ioScope.launch {
            sendPendingRecord(this@AdsController)
        }
    }

    companion object {
        @JvmField
        var instanceCount = 0

        @JvmField
        val adRequestFactory = AdRequestFactory

        /** One more ad shown since the last reset. */
        @JvmStatic
        fun markShown(ac: AdsController) {
            ac.shownAdsCount += 1
        }

        /**
         * Clears the prompt notification using the id that showAdsPrompt posts with.
         */
        @JvmStatic
        fun cancelAdNotification(ac: AdsController) {
            val notificationManager = ac.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1019)
        }

        /**
         * This blocks the caller until the IO context has updated the show counters.
         */
        @JvmStatic
        fun fetchAdRecord(
            ac: AdsController,
            timestampKey: String,
            countKey: String,
            monthlyKey: String,
            totalKey: String?,
        ): AdsShowCounter = runBlocking(ac.ioScope.coroutineContext) {
            // dailyAdCounter runs on the IO context while the caller waits for its result.
            ac.dailyAdCounter(timestampKey, countKey, monthlyKey, totalKey)
        }

        @JvmStatic
        suspend fun sendPendingRecord(ac: AdsController) {
            if (!ac.user.authorizedState.value) {
                // Records of unauthorized users are only cached
                ac.saveRecord(ac.pendingRecord)
                // Cleared after caching, so the next ad starts a new record.
                ac.pendingRecord = null
                ac.recordStartDate = null
                return
            }
            // An authorized user with no record has nothing to send.
            val record = ac.pendingRecord ?: return
            ac.apiInterface.trackAd(record)
                .onSuccess { response ->
                    if (!response.isSuccess()) {
                        ac.saveRecord(record)
                    }
                    // Cleared only if no newer record replaced it during the call, so a record
                    // started meanwhile is not lost.
                    if (ac.pendingRecord === record) {
                        ac.pendingRecord = null
                        ac.recordStartDate = null
                    }
                }
                .onFailure {
                    // A failed call is cached the same way.
                    ac.saveRecord(record)
                    if (ac.pendingRecord === record) {
                        ac.pendingRecord = null
                        ac.recordStartDate = null
                    }
                }
        }

        /**
         * Merges one SDK callback into pendingRecord, sends it, and then handles a closed
         * interstitial or a granted reward.
         */
        @JvmStatic
        fun trackAdEvent(
            ac: AdsController,
            adType: String,
            provider: AdProvider,
            rewarded: Boolean,
            closed: Boolean,
            bookId: String?,
        ) {
            val scope = ac.ioScope
            // A click or an earlier event may already have created the record; only a missing
            // record is started here, with the provider's name.
            if (ac.pendingRecord == null) {
                val record = AdEvent()
                record.failed = false
                record.adType = adType
                record.provider = (
                    when (provider) {
                        AdProvider.ADMOB -> "admob"
                        AdProvider.YANDEX -> "yandex"
                        AdProvider.CUSTOM -> "mirelia"
                    }
                )
                ac.pendingRecord = record
            }
            ac.pendingRecord?.let { record ->
                val startDate = ac.recordStartDate
                if (startDate != null) {
                    // Example: a start 12500 ms earlier gives a duration of 12.5 seconds; without
                    // a start date the duration is left as it is.
                    record.duration = (Date().time - startDate.time) / 1000.0
                }
            }
            ac.pendingRecord?.adUnitId = bookId
            ac.pendingRecord?.rewardReceived = rewarded
            // The send runs on IO after the fields above are set, so it includes them.
            scope.launch { sendPendingRecord(ac) }
            if (adType == "interstitial") {
                // A closed interstitial also flushes cached records and ends here.
                if (closed) {
                    scope.launch { ac.sendCachedRecords() }
                    return
                }
            } else if (adType == "rewarded" && rewarded) {
                // A completed rewarded ad grants 10 more free minutes
                synchronized(ac) {
                    // Example: 120 seconds left becomes 720; the lock is this controller's, shared
                    // with consumeFreeSeconds.
                    val seconds = ac.getFreeSeconds() + 600
                    runBlocking(ac.ioScope.coroutineContext) { ac.config.setFreeSeconds(seconds) }
                }
                LocalBroadcastManager.getInstance(ac.appContext).sendBroadcast(Intent("fsc"))
            }
        }
    }
}

/** The user's choice of the ads model, kept in preferences once accepted. */
class AdsModel(private val prefUtils: PreferenceStore) {
    /**
     * True once the user accepted ads; the same key gates showInterstitial and loadRewarded.
     */
    fun isSelected(): Boolean = prefUtils.getBoolean("ads_model_accepted")
}
