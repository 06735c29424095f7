// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.appopenad.AppOpenAd), not served: show displays
// a plain placeholder and fires the listener's events in the SDK's order (see FullScreenStandIn).
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.FullScreenStandIn;
import com.yandex.mobile.ads.common.ImpressionData;

/**
 * onAdClicked never fires in this stub, whose placeholder has nothing to click, unlike the SDK,
 * which reports ad clicks.
 */
public class AppOpenAd extends FullScreenStandIn {
    private final String adUnitId;
    private AppOpenAdEventListener listener;

    AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdEventListener(AppOpenAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showPlaceholder(activity, new Events() {
            public void shown() {
                if (listener != null) listener.onAdShown();
            }

            public void impression() {
                if (listener != null) listener.onAdImpression(impressionData(adUnitId));
            }

            public void rewarded() {
            }

            public void failedToShow(AdError error) {
                if (listener != null) listener.onAdFailedToShow(error);
            }

            public void dismissed() {
                if (listener != null) listener.onAdDismissed();
            }
        });
    }
}
