// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.interstitial.InterstitialAd), not served: show displays
// a plain placeholder and fires the listener's events in the SDK's order (see FullScreenStandIn).
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.FullScreenStandIn;
import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd extends FullScreenStandIn {
    private final String adUnitId;
    private InterstitialAdEventListener listener;
    private boolean shouldOpenLinksInApp;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    // Kept only: the placeholder has no links to open.
    public boolean getShouldOpenLinksInApp() {
        return shouldOpenLinksInApp;
    }

    public void setShouldOpenLinksInApp(boolean shouldOpenLinksInApp) {
        this.shouldOpenLinksInApp = shouldOpenLinksInApp;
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
