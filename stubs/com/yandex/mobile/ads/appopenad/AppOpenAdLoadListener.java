// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener), not served.
package com.yandex.mobile.ads.appopenad;

import com.yandex.mobile.ads.common.AdRequestError;

public interface AppOpenAdLoadListener {
    void onAdLoaded(AppOpenAd ad);

    void onAdFailedToLoad(AdRequestError error);
}
