/*
 * When run, loads the reader's index page into the fragment's web view, if one exists.
 */
package com.zenvivex.mirelia.ui.reader

import android.view.View

class LoadReaderPageRunnable(
   private val view: View,
   private val fragment: ReaderFragment,
) : Runnable {

   override fun run() {
      fragment.webView?.loadUrl("http://reader.zip/index.html")
   }
}
