/*
 * Posts a notification about free listening time, but only to users without a subscription who
 * have not yet used up the free time set in the remote configuration. Hilt injects the
 * dependencies once super.onReceive runs. A tap opens MainActivity with its parent stack in place.
 * The text names the current book when there is one.
 */
package com.zenvivex.mirelia.infrastructure.ads

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import com.zenvivex.mirelia.infrastructure.utils.FirebaseHelper
import com.zenvivex.mirelia.infrastructure.utils.PendingIntentFlags
import com.zenvivex.mirelia.ui.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class FreeTimePushAlarmReceiver : BaseReceiver() {

    @Inject lateinit var adsManager: AdsManager
    @Inject lateinit var user: User
    @Inject lateinit var firebaseHelper: FirebaseHelper
    @Inject lateinit var currentBookHelper: CurrentBookHelper

    override fun onReceive(context: Context, intent: Intent) {
        // Hilt injects the lateinit fields inside the superclass onReceive, so none of them may be
        // touched before this call.
        super.onReceive(context, intent)

        if (user.hasSubscription()) {
            return
        }

        // configured free time is given in minutes, the tracked value in seconds
        if (adsManager.listenedSeconds() >= firebaseHelper.freeTimeMinutes() * 60) {
            // With freeTimeMinutes of 30 the limit is 1800 seconds: 1800 listened seconds stops
            // here, while 1799 still gets the notification.
            return
        }

        val launchIntent = Intent(context, MainActivity::class.java)
        // If MainActivity is already on the stack, the existing instance is reused and the
        // activities above it are cleared, instead of a new copy being stacked.
        launchIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val pendingIntent =
            TaskStackBuilder.create(context).run {
                addParentStack(MainActivity::class.java)
                addNextIntent(launchIntent)
                getPendingIntent(0, PendingIntentFlags.defaultFlags())
            }

        val b = NotificationCompat.Builder(context, "com.zenvivex.mirelia.adspushchannel")
        val contentTitle =
            context.getString(R.string.free_time_increased_format, firebaseHelper.freeTimeMinutes())

        // Without a current book, the generic every-day text is used instead of the title-based
        // one.
        val contentText =
            currentBookHelper.currentBook(context)?.let {
                context.getString(R.string.listen_books_title_format, it.title)
            } ?: context.getString(R.string.listen_books_every_day)

        b.setContentTitle(contentTitle)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_stat_icon)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        val notification = b.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 makes each new post replace this receiver's earlier notification rather
        // than adding another.
        notificationManager.notify(0, notification)
    }
}
