/*
 * WebView client for AmazonAdsView. It clears the view's started flag when a page finishes or
 * fails, posts task mode 0 to the main handler on errors, and decides where navigations go.
 */
package app.ads

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewFeature
import app.billing.DpConverter
import app.billing.Logger2
import com.zenvivex.mirelia.infrastructure.ads.AmazonAdsView

class AmazonWebViewClient(val view: AmazonAdsView) : WebViewClientCompat() {

    val host: String? = Uri.parse("").host

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceErrorCompat) {
        val adsView = this.view
        adsView.started.set(false)
        // The error code is read only when the WebView supports that feature; otherwise a fixed
        // text is logged.
        val errorMessage = if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_CODE)) {
            error.errorCode
        } else {
            "Unknown error"
        }

        Logger2.logInfo(this, "Amazon error: $errorMessage")
        adsView.mainHandler.post(AmazonAdsViewTask(adsView, 0))
    }

    override fun onPageFinished(view: WebView, url: String?) {
        val adsView = this.view
        adsView.started.set(false)
        Logger2.logInfo(this, "Amazon page finished: $url")
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url

        // Links whose host equals host go to the string overload, and its result is returned.
        if (uri?.host == host) {
            val urlString = request.url.toString()
            return shouldOverrideUrlLoading(view, urlString)
        }

        if (uri != null) {
            val urlStr = uri.toString()
            // Other links starting with "http" open through DpConverter.openUrl, and returning
            // true keeps the WebView from loading any of them itself.
            if (urlStr.startsWith("http")) {
                val listener = uri.toString()
                val context = this.view.context
                DpConverter.openUrl(context, listener)
            }
        }

        return true
    }
}
