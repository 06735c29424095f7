/*
 * Turns a millisecond count into an hours:minutes:seconds string, and holds a shared UTC
 * time-of-day format for other callers to use.
 */
package app.billing

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DurationFormatter {
    @JvmField
    val timeFormat: SimpleDateFormat

    init {
        val preciseFormat: DateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
        timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        val tz: TimeZone = TimeZone.getTimeZone("UTC")
        preciseFormat.setTimeZone(tz)
        timeFormat.setTimeZone(tz)
    }

    @JvmStatic
    fun formatDuration(l: Long): String {
        val unit = TimeUnit.MILLISECONDS
        // Hours are not wrapped at 24, so 90,061,000 ms gives 25:01:01, while minutes and seconds
        // are remainders of 60.
        val hours: Long = unit.toHours(l)
        val minutes: Long = unit.toMinutes(l) % 60
        val seconds: Long = unit.toSeconds(l) % 60
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }
}
