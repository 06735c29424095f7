/*
 * Callback contract for ad events, where each event method takes the AdProvider that raised it,
 * plus two queries for the listener's ad count and loaded state.
 */
package app.ads;

import com.google.android.gms.ads.ResponseInfo;

public interface AdListener {
    public void onAdError(AdProvider provider, AdWrapperError error);
    public void onAdResponse(AdProvider provider, String tag, final ResponseInfo info);
    public void onAdProgress(AdProvider provider, int progress);
    public void onAdClicked(AdProvider provider);
    public void onAdImpression(AdProvider provider);
    public void onAdLoaded(AdProvider provider);
    public void onAdFailed(AdProvider provider, String error);
    public void onAdStarted();
    public int getAdCount();
    public boolean isAdLoaded();
}
