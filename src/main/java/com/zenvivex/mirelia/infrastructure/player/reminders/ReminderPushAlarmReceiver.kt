/*
 * Turns a reminder broadcast into a high-priority notification that deep-links to a book.
 * onReceive reads the book id, title, author, recommendation flag and cover URL from the intent
 * extras. When a cover URL is present, it starts a Picasso load into a ReminderImageTarget,
 * handing it the receiver, context and reminder fields. Otherwise it calls
 * showReminderNotification at once with no bitmap. showReminderNotification picks the wording,
 * builds a back-stack PendingIntent, makes sure the channel exists and posts the result.
 */
package com.zenvivex.mirelia.infrastructure.player.reminders

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity
import com.squareup.picasso.Picasso
import reminder.ReminderImageTarget

class ReminderPushAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing book_id yields the default 0, which is treated as no reminder, so a book whose
        // id is 0 can never be shown.
        val id = intent.getIntExtra("book_id", 0)
        if (id == 0) {
            return
        }

        val title = intent.getStringExtra("title")
        val author = intent.getStringExtra("author")
        // The related flag picks between the recommendation wording and the continue-listening
        // wording in showReminderNotification.
        val product = intent.getBooleanExtra("related", false)
        val coverUrl = intent.getStringExtra("image_url")

        // Both a null and an empty URL skip the image load and post at once without a large icon.
        if (!coverUrl.isNullOrEmpty()) {
            Picasso.get()
                .load(coverUrl)
                .into(ReminderImageTarget(this, context, id, title, author, product))
        } else {
            showReminderNotification(context, id, title, author, product, null)
        }
    }

    companion object {
        @JvmStatic
        fun showReminderNotification(
            context: Context,
            id: Int,
            title: String?,
            author: String?,
            product: Boolean,
            bitmap: Bitmap?
        ) {
            // Without a title nothing is posted, even when an id and a cover were supplied.
            if (title.isNullOrEmpty()) {
                return
            }

            // CLEAR_TOP together with SINGLE_TOP lets an existing MainActivity receive the intent
            // instead of stacking a new copy. For id 42 the route extra is book/42.
            val mainActivityDeeplink = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("route", "book/$id")
                putExtra("reminder", true)
                putExtra("book_id", id)
            }

            val stackBuilder = TaskStackBuilder.create(context)
            // Adds the parent activities the manifest declares for MainActivity, so Back from the
            // deep link walks that chain instead of leaving the app.
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(mainActivityDeeplink)
            // Request code 0 is shared by every reminder, so FLAG_UPDATE_CURRENT overwrites the
            // extras of any earlier PendingIntent with this book's. FLAG_IMMUTABLE stops the
            // intent from being filled in further when it is sent.
            val resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(context, "com.zenvivex.mirelia.reminderpushchannel")

            var contentTitle: String
            var contentText: String = title

            // Example: with product true, author A and title T, the text is the recommendation
            // format filled with A and T, and with no author it stays the bare title T. With
            // product false the continue-listening format is always used and author is ignored.
            if (product) {
                contentTitle = context.getString(R.string.local_reminder_recommendation)
                if (!author.isNullOrEmpty()) {
                    contentText = context.getString(R.string.recommendation_push_format, author, title)
                }
            } else {
                contentTitle = context.getString(R.string.continue_listening_local_reminder)
                contentText = context.getString(R.string.continue_listening_local_push, title)
            }

            builder.apply {
                setContentTitle(contentTitle)
                setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                setContentText(contentText)
                setSmallIcon(R.drawable.ic_stat_icon)
                setContentIntent(resultPendingIntent)
                setAutoCancel(true)
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                // Priority only takes effect below Android O; from O on, the channel's
                // IMPORTANCE_HIGH decides how prominently the notification shows.
                priority = NotificationCompat.PRIORITY_HIGH
            }

            bitmap?.let {
                builder.setLargeIcon(bitmap)
            }

            val notification = builder.build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android O. Creating the same channel id on every call does
            // not add a second channel, and its visible name is the continue-listening string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        "com.zenvivex.mirelia.reminderpushchannel",
                        context.getString(R.string.continue_listening_local_reminder),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
            }
            // The fixed id 0 means each new reminder replaces the one still showing rather than
            // adding another.
            notificationManager.notify(0, notification)
        }
    }
}
