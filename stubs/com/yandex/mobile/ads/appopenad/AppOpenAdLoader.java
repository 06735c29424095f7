// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.appopenad.AppOpenAdLoader), not served: a load
// succeeds on the main thread unless the ad unit id is empty.
package com.yandex.mobile.ads.appopenad;

import android.content.Context;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.FullScreenStandIn;

public class AppOpenAdLoader {
    private AppOpenAdLoadListener listener;

    public AppOpenAdLoader(Context context) {
    }

    public void setAdLoadListener(AppOpenAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        String adUnitId = configuration.getAdUnitId();
        FullScreenStandIn.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(new AdRequestError(2, "Invalid ad unit id"));
            } else {
                listener.onAdLoaded(new AppOpenAd(adUnitId));
            }
        });
    }

    public void cancelLoading() {
        listener = null;
    }
}
