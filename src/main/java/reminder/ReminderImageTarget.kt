/*
 * Picasso target that turns the result of an image load into a reminder notification. Both
 * outcomes call ReminderPushAlarmReceiver.showReminderNotification with the stored context, id,
 * title, author and related flag, and differ only in the bitmap they pass.
 */
package reminder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.zenvivex.mirelia.infrastructure.player.reminders.ReminderPushAlarmReceiver
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ReminderImageTarget(
    receiver: ReminderPushAlarmReceiver,
    val context: Context,
    val notificationId: Int,
    val title: String?,
    val author: String?,
    val related: Boolean,
) : Target {
    override fun onBitmapFailed(
        e: Exception,
        errorDrawable: Drawable?,
    ) {
        // A failed load still shows the reminder, just without an image.
        ReminderPushAlarmReceiver.showReminderNotification(
            context,
            notificationId,
            title,
            author,
            related,
            null,
        )
    }

    override fun onBitmapLoaded(
        bitmap: Bitmap,
        from: Picasso.LoadedFrom,
    ) {
        ReminderPushAlarmReceiver.showReminderNotification(
            context,
            notificationId,
            title,
            author,
            related,
            bitmap,
        )
    }

    /**
     * Nothing is shown while loading; the notification appears only once the load succeeds or
     * fails.
     */
    override fun onPrepareLoad(placeholderDrawable: Drawable?) {
    }
}
