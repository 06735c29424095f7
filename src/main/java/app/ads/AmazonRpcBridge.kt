/*
 * JavaScript bridge through which the page in an AmazonAdsView reports its offer result. It holds
 * the view weakly and returns once the view is gone. All view work goes through the view's main
 * handler because JavascriptInterface methods run off the UI thread.
 */
package app.ads

import android.webkit.JavascriptInterface
import app.billing.Logger2
import com.zenvivex.mirelia.infrastructure.ads.AmazonAdsView
import java.lang.ref.WeakReference

class AmazonRpcBridge(delegate: AmazonAdsView) {
    val viewRef: WeakReference<AmazonAdsView> = WeakReference(delegate)

    @JavascriptInterface
    fun rpcRequest(requestType: String?) {
        Logger2.logInfo(this, "Amazon rpc request: $requestType")
        val view = viewRef.get() ?: return

        val mainHandler = view.mainHandler
        val content = requestType?.trim() ?: return

        if (content == "no_offer") {
            mainHandler.post(AmazonAdsViewTask(view, 0))
            return
        }

        if (!content.startsWith("has_offer")) {
            return
        }

        var durationSeconds: Int? = null
        // For "has_offer:30" the split gives two parts and a duration of 30. Bare "has_offer", or
        // a zero, negative or non-numeric value, leaves the duration null, so no onAdLoaded is
        // posted, but finished is still set.
        val parts = content.split(":")

        if (parts.size == 2) {
            val parsed = parts[1].toIntOrNull()
            if (parsed != null && parsed > 0) {
                durationSeconds = parsed
            }
        }

        if (durationSeconds != null) {
            val durSec = durationSeconds
            val successTask = Runnable {
                val callback = view.callback
                if (callback != null) {
                    val duration = durSec
                    callback.onAdLoaded(view, duration)
                }
            }
            mainHandler.post(successTask)
        }

        view.finished.set(true)
        mainHandler.post(AmazonAdsViewTask(view, 1))
    }
}
