// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener), not served.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;

public interface InterstitialAdLoadListener {
    void onAdLoaded(InterstitialAd ad);

    void onAdFailedToLoad(AdRequestError error);
}
