package notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * The feedback screen's notification helper: wipeHistory clears the app's posted notifications
 * (a foreground service's notification stays, as the system keeps it).
 */
class NotificationExtensions(private val context: Context) {
    fun wipeHistory() {
        NotificationManagerCompat.from(context).cancelAll()
    }
}
