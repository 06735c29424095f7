/*
 * When run, loads a fixed ad URL into the fragment's banner web view, if that view exists.
 */
package com.zenvivex.mirelia.ui.reader

import android.view.View

class LoadBannerAdRunnable(
   private val view: View,
   private val fragment: ReaderFragment,
) : Runnable {

   override fun run() {
      fragment.webBannerAdView?.loadUrl("https://app.example/ads/yandex?productType=ebooks")
   }
}
