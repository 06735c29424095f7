/*
 * Offers static severe, warning and info entry points that each forward the sender and text, with
 * the matching java.util.logging level, to one private method.
 */
package app.billing

import java.util.logging.Level

object Logger2 {
    @JvmStatic
    fun logSevere(sender: Any, text: String) {
        log(Level.SEVERE, sender, text)
    }

    @JvmStatic
    fun logWarning(sender: Any, text: String) {
        log(Level.WARNING, sender, text)
    }

    @JvmStatic
    fun logInfo(sender: Any, text: String) {
        log(Level.INFO, sender, text)
    }

    // Intentionally produces no output.
    private fun log(level: Level, sender: Any, text: String) {
    }
}
