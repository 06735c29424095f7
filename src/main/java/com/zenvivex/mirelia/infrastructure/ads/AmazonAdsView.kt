/*
 * Hosts one WebView, full width and 80 dp tall, inside a FrameLayout, with JavaScript, DOM
 * storage, databases, and file and content access turned on. Page navigation goes to an
 * AmazonWebViewClient built with this view. Script calls reach an AmazonRpcBridge, which is
 * exposed to the page as "banner". Console output is dropped.
 */
package com.zenvivex.mirelia.infrastructure.ads

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import app.ads.AdsViewListener
import app.ads.AmazonRpcBridge
import app.ads.AmazonWebViewClient
import billing.DpConverter
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("SetJavaScriptEnabled")
class AmazonAdsView(
  context: Context
): FrameLayout(context) {
  val started = AtomicBoolean(false)
  val finished = AtomicBoolean(false);
  val mainHandler = Handler(Looper.getMainLooper())
  val webView = WebView(context)

  var delegate: AdsViewListener? = null

  init {
    // Converts dp to pixels for this screen's density, so 80 dp becomes 240 px at a density of 3.
    val px80 = DpConverter.dpToPx(80f, context).toInt()
    addView(webView, 0, LayoutParams(LayoutParams.MATCH_PARENT, px80))

    webView.settings?.apply {
      javaScriptEnabled = true
      allowContentAccess = true
      allowFileAccess = true
      domStorageEnabled = true
      databaseEnabled = true
    }
    webView.webViewClient = AmazonWebViewClient(this)
    webView.addJavascriptInterface(AmazonRpcBridge(this), "banner")
    webView.webChromeClient = QuietChromeClient()
  }

  // Swallows the WebView's console output.
  class QuietChromeClient : WebChromeClient() {
    /**
     * Returning true marks each message as handled.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = true
  }

  companion object
}
