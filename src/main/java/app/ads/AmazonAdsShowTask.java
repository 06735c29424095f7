/*
 * A Runnable for an AmazonAdsView whose mode selects the action. Mode 0 tells the view's delegate
 * that the ad was shown. Any other mode tells the delegate it was hidden, logs the show command
 * and sends it into the view's WebView.
 */
package app.ads;

import android.webkit.WebView;
import app.billing.Logger2;
import com.zenvivex.mirelia.infrastructure.ads.AmazonAdsView;

public final class AmazonAdsShowTask implements Runnable {
    public final int mode;

    public final AmazonAdsView adsView;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AmazonAdsView amazonAdsView = adsView;
                AdsViewListener adsViewListener = amazonAdsView.delegate;
                if (adsViewListener != null) {
                    adsViewListener.onShown();
                }
                return;
        }
        // Any mode other than 0 reaches this path.
        AmazonAdsView amazonAdsView2 = adsView;
        AdsViewListener adsViewListener2 = amazonAdsView2.delegate;
        if (adsViewListener2 != null) {
            adsViewListener2.onHidden();
        }
        Logger2.logInfo(amazonAdsView2, "Report command: javascript:(function() {receiveIOS(\"show\");})()");
        WebView webView = amazonAdsView2.webView;
        // Without a WebView the command is only logged, not sent.
        if (webView != null) {
            webView.loadUrl("javascript:(function() {receiveIOS(\"show\");})()");
        }
    }

    public AmazonAdsShowTask(AmazonAdsView amazonAdsView, int n) {
        mode = n;
        adsView = amazonAdsView;
    }
}
