/*
 * Loads and shows one full-screen ad format from AdMob, Yandex or a custom rewarded dialog, asking
 * ProviderChooser for the provider on every load and show. loadAd resets state, arms an optional
 * timeout on the main-thread handler and starts the provider's loader with a callback object owned
 * by this manager. Those callbacks store the ad in the matching field and call notifyAdLoaded or
 * handleLoadFailure. showAd later uses the stored ad, or reports a no-ad error through the
 * callbacks the ads use. The flags and ad fields are shared mutable state written by all these
 * callbacks, and resetState clears them together.
 */
package app.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.billing.TrackingUtils
import app.callbacks.FavoritePageListener
import app.runnables.TaskDispatcher
import app.time.Clock
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

class FullScreenAdManager internal constructor(
    private val adsProvidersManager: ProviderChooser,
    private val adType: AdFormat,
    private val adUnits: Map<AdProvider, String>,
    internal val trackingUtils: TrackingUtils,
    internal val clock: Clock
) {

    /**
     * There is one field per provider and format. A load callback fills the one matching adType
     * and showAd reads it back, while resetState detaches and nulls every field.
     */
    @JvmField internal var admobAppOpenAd: AppOpenAd? = null
    @JvmField internal var yandexAppOpenAd: com.yandex.mobile.ads.appopenad.AppOpenAd? = null
    @JvmField internal var admobInterstitialAd: InterstitialAd? = null
    @JvmField internal var yandexInterstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd? = null
    @JvmField internal var admobRewardedAd: RewardedAd? = null
    @JvmField internal var yandexRewardedAd: com.yandex.mobile.ads.rewarded.RewardedAd? = null
    @JvmField internal var admobRewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Sent as custom data in server-side verification for AdMob rewarded and rewarded-interstitial
     * ads. It is read when the ad finishes loading, so it must be set before then.
     */
    internal var customData: String? = null
    /**
     * When true, notifyAdLoaded still updates the flags but skips responseInfo and the listener
     * call. resetState, and so every loadAd, sets it back to false.
     */
    @JvmField internal var stopped = false

    /**
     * Set in notifyAdLoaded from the loaded AdMob rewarded, interstitial or rewarded-interstitial
     * ad, in that order. Because resetState nulls those fields first, it becomes null after AdMob
     * app-open, Yandex and custom loads.
     */
    @JvmField
    var responseInfo: ResponseInfo? = null

    /**
     * Written only by the Yandex app-open load listener, as wall-clock milliseconds of when that
     * ad arrived.
     */
    internal var loadStartTime: Long = 0

    @JvmField
    var listener: AdListener? = null

    @JvmField
    var showing: Boolean = false

    @JvmField
    var shown: Boolean = false

    @JvmField
    var failed: Boolean = false

    @JvmField
    var loading: Boolean = false

    @JvmField
    var loaded: Boolean = false

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Error with code NO_ADS_ERROR, reported when showAd finds no AdMob ad. Its message also
     * serves as the description of YandexLoadListener when that object is passed as a Yandex
     * error.
     */
    internal val noAdError = AdError(NO_ADS_ERROR, "No ad loaded", "undefined")

    /**
     * Posted with the load timeout in loadAd and removed when a load succeeds or fails or the
     * state is reset, so it runs only if none of these happens first.
     */
    private val timeoutRunnable = TaskDispatcher(1, this)

    /**
     * Called by every load callback after it stores its ad. It cancels the pending timeout and
     * marks the manager loaded; for example, with a 10 s timeout and an ad arriving after 3 s, the
     * timer never fires.
     */
    internal fun notifyAdLoaded(provider: AdProvider) {
        handler.removeCallbacks(timeoutRunnable)
        loading = false
        loaded = true
        failed = false
        if (!stopped) {
            responseInfo = admobRewardedAd?.responseInfo
                ?: admobInterstitialAd?.responseInfo
                ?: admobRewardedInterstitialAd?.responseInfo

            listener?.onAdLoaded(provider)
        }
    }

    /**
     * Asks the provider chooser again rather than reusing the loaded provider. A provider missing
     * from adUnits yields the literal "custom".
     */
    fun getAdUnitId(): String {
        val provider = adsProvidersManager.selectProvider()
        return adUnits[provider] ?: "custom"
    }

    /**
     * Does nothing while offline or while a load is already running, so repeated calls don't start
     * parallel requests. A timeout of zero or less arms no timer.
     */
    fun loadAd(timeout: Long, context: Context) {
        if (MireliaApplication.isInternetConnected && !loading) {
            // Clears the previous ad and flags before marking loading. resetState itself sets
            // loading to false, so this order matters.
            resetState()
            loading = true
            if (timeout > 0) {
                handler.postDelayed(
                    timeoutRunnable, timeout
                )
            }

            // The custom format has no network step. It reports loaded at once with provider
            // CUSTOM, which also cancels the timer just posted.
            if (adType == AdFormat.CUSTOM_REWARDED) {
                notifyAdLoaded(
                    AdProvider.CUSTOM
                )
                return  // у нас нет процесса загрузки для кастомной рекламы
            }

            when (adsProvidersManager.selectProvider()) {
                AdProvider.ADMOB -> when (adType) {
                    AdFormat.INTERSTITIAL -> InterstitialAd.load(
                        context,
                        getAdUnitId(),
                        AdRequestFactory.createAdRequest(
                            trackingUtils
                        ),
                        admobInterstitialCallback
                    )

                    AdFormat.REWARDED -> RewardedAd.load(
                        context,
                        getAdUnitId(),
                        AdRequestFactory.createAdRequest(
                            trackingUtils
                        ),
                        admobRewardedLoadCallback
                    )

                    AdFormat.REWARDED_INTERSTITIAL -> RewardedInterstitialAd.load(
                        context,
                        getAdUnitId(),
                        AdRequestFactory.createAdRequest(
                            trackingUtils
                        ),
                        admobRewardedInterstitialCallback
                    )

                    AdFormat.APP_OPEN -> AppOpenAd.load(
                        context,
                        getAdUnitId(),
                        AdRequestFactory.createAdRequest(
                            trackingUtils
                        ),
                        admobAppOpenLoadCallback
                    )

                    else -> {
                    }
                }

                // Yandex gets a fresh loader per request. REWARDED_INTERSTITIAL uses the rewarded
                // loader, so its ad ends up in yandexRewardedAd.
                AdProvider.YANDEX -> when (adType) {
                    AdFormat.APP_OPEN -> {
                        val appOpenAdLoader = AppOpenAdLoader(context)
                        appOpenAdLoader.setAdLoadListener(yandexAppOpenListener)
                        appOpenAdLoader.loadAd(
                            AdRequestConfiguration.Builder(getAdUnitId()).build()
                        )
                    }

                    AdFormat.INTERSTITIAL -> {
                        val interstitialAdLoader = InterstitialAdLoader(context)
                        interstitialAdLoader.setAdLoadListener(yandexInterstitialLoadListenerAlt)
                        interstitialAdLoader.loadAd(
                            AdRequestConfiguration.Builder(getAdUnitId()).build()
                        )
                    }

                    AdFormat.REWARDED, AdFormat.REWARDED_INTERSTITIAL -> {
                        val rewardedAdLoader = RewardedAdLoader(context)
                        rewardedAdLoader.setAdLoadListener(yandexRewardedLoadListener)
                        rewardedAdLoader.loadAd(
                            AdRequestConfiguration.Builder(getAdUnitId()).build()
                        )
                    }

                    else -> {
                    }
                }

                AdProvider.CUSTOM -> {}
            }
        }
    }

    /**
     * Cancels the timeout and, for every stored ad, detaches its callback before dropping it, so a
     * discarded ad cannot report events into this manager. Every flag, stopped included, goes back
     * to false, while responseInfo and listener are kept.
     */
    internal fun resetState() {
        handler.removeCallbacks(timeoutRunnable)
        yandexAppOpenAd?.setAdEventListener(null)
        yandexAppOpenAd = null
        admobAppOpenAd?.fullScreenContentCallback = null
        admobAppOpenAd = null
        yandexInterstitialAd?.setAdEventListener(null)
        yandexInterstitialAd = null
        yandexRewardedAd?.setAdEventListener(null)
        yandexRewardedAd = null
        admobRewardedAd?.fullScreenContentCallback = null
        admobRewardedAd = null
        admobInterstitialAd?.fullScreenContentCallback = null
        admobInterstitialAd = null
        admobRewardedInterstitialAd?.fullScreenContentCallback = null
        admobRewardedInterstitialAd = null
        shown = false
        loading = false
        showing = false
        failed = false
        loaded = false
        stopped = false
    }

    /**
     * The provider is chosen again here, so a stored ad is found only when the chooser returns the
     * same provider that loadAd used.
     */
    fun showAd(activity: MainActivity) {
        // Custom rewarded ads show a RewardedVideoDialog. listener must be set, since it is
        // dereferenced with !! to read the count and loaded state passed as dialog arguments.
        if (adType == AdFormat.CUSTOM_REWARDED) {
            val count = listener!!.adCount
            val isLoaded = listener!!.isAdLoaded
            val rewardedVideoDialog = RewardedVideoDialog()
            rewardedVideoDialog.adHolder = appOpenDismissListener
            val args = Bundle()
            args.putInt("resource_id", count)
            args.putBoolean("is_video", isLoaded)
            rewardedVideoDialog.setArguments(args)
            rewardedVideoDialog.show(
                activity.supportFragmentManager, RewardedVideoDialog.TAG
            )
            return
        }
        when (adsProvidersManager.selectProvider()) {
            AdProvider.ADMOB -> {
                // When no AdMob ad is stored, the same full-screen callback the ads use receives
                // noAdError, so a missing ad follows the normal show-failure path.
                val error = noAdError
                val callback = fullScreenCallback
                when (adType) {
                    AdFormat.APP_OPEN -> if (admobAppOpenAd != null) {
                        admobAppOpenAd!!.show(activity)
                    } else {
                        callback.onAdFailedToShowFullScreenContent(error)
                    }

                    AdFormat.INTERSTITIAL -> if (admobInterstitialAd != null) {
                        admobInterstitialAd!!.show(activity)
                    } else {
                        callback.onAdFailedToShowFullScreenContent(error)
                    }

                    AdFormat.REWARDED -> if (admobRewardedAd != null) {
                        // Rewarded formats pass rewardListener, which receives the earned reward.
                        admobRewardedAd!!.show(activity, rewardListener)
                    } else {
                        callback.onAdFailedToShowFullScreenContent(error)
                    }

                    AdFormat.REWARDED_INTERSTITIAL -> if (admobRewardedInterstitialAd != null) {
                        admobRewardedInterstitialAd!!.show(activity, rewardListener)
                    } else {
                        callback.onAdFailedToShowFullScreenContent(error)
                    }

                    else -> {}
                }
            }

            AdProvider.YANDEX -> {
                // YandexLoadListener implements the Yandex AdError type, so this listener object
                // itself is the error passed when no Yandex ad is stored. Its description is
                // noAdError's message.
                val error = yandexInterstitialLoadListener
                when (adType) {
                    AdFormat.APP_OPEN -> if (yandexAppOpenAd != null) {
                        yandexAppOpenAd!!.show(activity)
                    } else {
                        yandexAppOpenEventListener.onAdFailedToShow(error)
                    }

                    AdFormat.INTERSTITIAL -> if (yandexInterstitialAd != null) {
                        yandexInterstitialAd!!.show(activity)
                    } else {
                        yandexInterstitialEventListener.onAdFailedToShow(error)
                    }

                    AdFormat.REWARDED, AdFormat.REWARDED_INTERSTITIAL -> if (yandexRewardedAd != null) {
                        yandexRewardedAd!!.show(activity)
                    } else {
                        yandexRewardedEventListener.onAdFailedToShow(error)
                    }

                    else -> {}
                }
            }

            AdProvider.CUSTOM -> {}
        }
    }

    /**
     * Listeners are created once per manager and reused on every load. The numeric type only
     * selects branches inside the listener classes.
     */
    private val yandexInterstitialLoadListener = YandexLoadListener(this, 1)

    // load callbacks
    private val yandexInterstitialLoadListenerAlt = YandexLoadListener(this, 2)
    /**
     * App-open loads use a YandexFullScreenListener, while interstitial and rewarded loads use
     * YandexLoadListener. The event listeners below swap the two classes the other way.
     */
    private val yandexAppOpenListener = YandexFullScreenListener(this, 1)
    private val yandexRewardedLoadListener = YandexLoadListener(this, 3)
    private val admobInterstitialCallback = AdMobInterstitialLoadCallback(this)
    private val admobAppOpenLoadCallback = AppOpenLoadCallback(this)
    private val admobRewardedLoadCallback = AdMobRewardedLoadCallback(this)
    private val admobRewardedInterstitialCallback = AdMobRewardedInterstitialLoadCallback(this)

    // full FullScreenContent callbacks
    internal val fullScreenCallback = AppOpenFullScreenCallback(this)
    /**
     * These are internal because load callbacks attach them to each ad: Yandex interstitial and
     * rewarded ads get YandexFullScreenListener, and app-open ads get the type-0
     * YandexLoadListener.
     */
    internal val yandexInterstitialEventListener = YandexFullScreenListener(this, 2)
    internal val yandexAppOpenEventListener = YandexLoadListener(this, 0)
    internal val yandexRewardedEventListener = YandexFullScreenListener(this, 3)

    private val rewardListener = FavoritePageListener(11, this)
    private val appOpenDismissListener = YandexFullScreenListener(this, 0)

    companion object {
        const val NO_ADS_ERROR: Int = -100

        // Shared failure path for all load callbacks. It cancels the timeout, clears ads and flags
        // through resetState, then calls the listener's onAdImpression with the provider.
        fun handleLoadFailure(manager: FullScreenAdManager, provider: AdProvider, errorCode: Int) {
            manager.handler.removeCallbacks(manager.timeoutRunnable)
            manager.loading = false
            manager.loaded = false
            manager.failed = true
            manager.resetState()
            manager.listener?.onAdImpression(provider)
        }
    }
}
