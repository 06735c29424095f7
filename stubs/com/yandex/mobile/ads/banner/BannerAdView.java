// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.banner.BannerAdView), not served: loadAd
// shows a plain "Ad" placeholder of the set size and reports loaded, then impression.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.FullScreenStandIn;

public class BannerAdView extends FrameLayout {
    private String adUnitId;
    private BannerAdSize adSize;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public BannerAdSize getAdSize() {
        return adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the request and, once id and size are set, always shows a gray placeholder
     * and never reports clicks, unlike the SDK, which loads a served ad.
     */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            FullScreenStandIn.post(() -> {
                if (listener != null) listener.onAdFailedToLoad(new AdRequestError(2, "Ad unit id or ad size is not set"));
            });
            return;
        }
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.BLACK);
        addView(placeholder, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()), Gravity.CENTER));
        FullScreenStandIn.post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
                listener.onImpression(null);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
