package app.reader

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/**
 * The reader's chrome client: the engine's console messages are consumed and not logged.
 */
class ReaderChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = true
}
