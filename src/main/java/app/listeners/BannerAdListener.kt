package app.listeners

import android.view.View
import app.billing.AdType2
import app.billing.SubscriptionUtils
import app.billing.TrackingUtils
import app.chapters.PlayerFragment
import app.reader.ReaderFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * The AdMob banner listener of the player ([kind] 1, owner a PlayerFragment) and of the reader
 * ([kind] 2, owner a ReaderFragment): logs the banner's load, failure, impression and click, marks
 * that a banner was shown (the player's classic dialog reads it) and, in the reader, keeps the
 * loaded banner's height for the next opening.
 */
class BannerAdListener(val owner: Any, val adView: View, val kind: Int) : AdListener() {
    private val screen get() = if (kind == 1) "Player" else "Reader"

    private val tracker: TrackingUtils
        get() = if (kind == 1) (owner as PlayerFragment).trackingUtils else (owner as ReaderFragment).trackingUtils

    override fun onAdLoaded() {
        tracker.logAdEvent(AdType2.ADMOB, "$screen banner loaded")
        if (kind != 1) saveReaderBannerHeight(owner as ReaderFragment, adView)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        tracker.logAdEvent(AdType2.ADMOB, "$screen banner failed to load", error = loadAdError.code)
    }

    override fun onAdImpression() {
        SubscriptionUtils.bannerAdsShown = true
        tracker.logAdEvent(AdType2.ADMOB, "$screen banner impression")
    }

    override fun onAdOpened() {
        tracker.logAdEvent(AdType2.ADMOB, "$screen banner clicked")
        tracker.logAdBannerClick("admob")
    }

    companion object {
        /** The reader reserves this height for the banner of the same provider next time. */
        fun saveReaderBannerHeight(reader: ReaderFragment, banner: View) {
            banner.post {
                if (banner.height > 0) reader.prefUtils.setInt(banner.height, "reader_banner_height")
            }
        }
    }
}
