/*
 * Builds AdMob requests, each carrying an AdMobAdapter extras bundle.
 */
package app.ads

import android.os.Bundle
import app.billing.TrackingUtils
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

object AdRequestFactory {
    fun createAdRequest(trackingUtils: TrackingUtils): AdRequest {
        val builder = AdRequest.Builder()
        val extras = Bundle()

        if (!trackingUtils.adIdTrackingEnabled) {
            // "npa"="1" asks AdMob for non-personalized ads when ad ID tracking is off; otherwise
            // the bundle is added empty.
            extras.putString("npa", "1")
        }
        val adapterClass = AdMobAdapter::class.java

        builder.addNetworkExtrasBundle(adapterClass, extras)
        return builder.build()
    }
}
