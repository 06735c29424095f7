package com.zenvivex.mirelia.ui.reader

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/**
 * Only console handling is overridden; every other callback keeps its default behavior.
 */
class ConsoleSilencingChromeClient internal constructor() : WebChromeClient() {

   // Consumes every console message so the default handler does not log it.
   override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
      return true
   }
}
