package app.listeners

import android.view.View
import app.billing.AdType2
import app.billing.SubscriptionUtils
import app.billing.TrackingUtils
import app.chapters.PlayerFragment
import app.reader.ReaderFragment
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

/**
 * The Yandex banner listener of the player ([kind] 20, owner a PlayerFragment) and of the reader
 * (any other kind, owner a ReaderFragment), for the banner [adUnitId] shown in [bannerView]: the
 * Yandex counterpart of BannerAdListener.
 */
class BannerEventListener(
    val owner: Any,
    val adUnitId: String,
    val bannerView: View?,
    val kind: Int,
) : BannerAdEventListener {
    private val screen get() = if (kind == 20) "Player" else "Reader"

    private val tracker: TrackingUtils
        get() = if (kind == 20) (owner as PlayerFragment).trackingUtils else (owner as ReaderFragment).trackingUtils

    override fun onAdLoaded() {
        tracker.logAdEvent(AdType2.YANDEX, "$screen banner loaded")
        if (kind != 20 && bannerView != null) BannerAdListener.saveReaderBannerHeight(owner as ReaderFragment, bannerView)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        tracker.logAdEvent(AdType2.YANDEX, "$screen banner failed to load", error = error.code)
    }

    override fun onAdClicked() {}

    override fun onLeftApplication() {
        tracker.logAdEvent(AdType2.YANDEX, "$screen banner clicked ($adUnitId)")
        tracker.logAdBannerClick("yandex")
    }

    override fun onReturnedToApplication() {}

    override fun onImpression(impressionData: ImpressionData?) {
        SubscriptionUtils.bannerAdsShown = true
        tracker.logAdEvent(AdType2.YANDEX, "$screen banner impression")
    }
}
