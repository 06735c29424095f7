// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd),
// not served: load succeeds; show displays a placeholder and grants the reward (see FullScreenStandIn).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

/**
 * The verification options are stored but never read here, whereas the real ad sends them with its
 * reward callback to the publisher's server.
 */
public class RewardedInterstitialAd extends FullScreenStandIn {
    private ServerSideVerificationOptions options;

    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        deliver(adUnitId, callback, new RewardedInterstitialAd(adUnitId));
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showPlaceholder(activity, listener);
    }
}
