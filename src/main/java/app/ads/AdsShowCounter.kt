/*
 * Per-day ad show count; toString omits the timestamp and uses Locale.US for stable digits.
 */
package app.ads

import java.util.Locale

class AdsShowCounter(val day: Int, val counter: Int, val timestamp: Long) {

    override fun toString(): String {
        val template = "AdsShowCounter[day=%d, counter=%d]"
        return java.lang.String.format(Locale.US, template, day, counter)
    }
}
