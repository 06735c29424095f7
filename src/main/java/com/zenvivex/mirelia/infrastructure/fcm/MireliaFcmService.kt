/*
 * Receives Firebase Cloud Messaging pushes and new device tokens. A data message of type
 * event_flush starts an analytics sync, but only for authorized users. A push with body text and a
 * route is sorted by the first segment of its route and becomes a local notification that opens
 * MainActivity with the route and push id. For book routes with a positive id, the cover is loaded
 * on the IO scope first, and the notification is then posted from the main scope. New tokens are
 * registered through the injected user on the IO scope.
 */
package com.zenvivex.mirelia.infrastructure.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import app.analytics.FirebaseEventSyncer
import app.billing.TrackingUtils
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.ui.MainActivity
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import storage.Store

@AndroidEntryPoint
class MireliaFcmService : Hilt_MireliaFcmService() {

    @Inject lateinit var user: User
    @Inject lateinit var store: Store
    @Inject lateinit var api: ApiInterface
    @Inject lateinit var trackingUtils: TrackingUtils
    @Inject lateinit var firebaseAnalyticsHelper: FirebaseEventSyncer

    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later messages can still
     * start work.
     */
    private val ioScope = CoroutineScope(
        SupervisorJob() +
        Dispatchers.IO)
    /**
     * Runs on Dispatchers.Main and is used only to post the notification once a cover load
     * finishes.
     */
    private val defaultScope = CoroutineScope(
        SupervisorJob() +
        Dispatchers.Main)

    /**
     * Builds and posts a high-priority notification whose tap reopens MainActivity with the id and
     * an optional route, then records a shown event with the push id.
     */
    fun showNotification(text: String?, route: String?, id: Long, bitmap: Bitmap?) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on top of the stack instead of
        // starting a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("id", id)
        if (route != null) {
            intent.putExtra("route", route)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent, whose
        // extras are replaced by the newest route and id.
        val pendingIntent = PendingIntent.getActivity(this, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this,
            getString(R.string.default_notification_channel_id))
            .setSmallIcon(R.drawable.ic_stat_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap)
        }
        val notification = notificationBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 2 makes each new push replace the one shown before instead of stacking.
        notificationManager.notify(2, notification)

        trackingUtils.sendEvent(
            "Server push shown", mapOf(
                Pair("timestamp", System.currentTimeMillis()),
                Pair("push_id", id)
            )
        )
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        val notification = remoteMessage.notification

        // A flush request is handled separately from the notification branch below, so one message
        // can trigger both.
        if (data["type"] == "event_flush") {
            if (user.authorizedState.value) {
                ioScope.launch { firebaseAnalyticsHelper.syncEvents() }
            }
        }

        if (notification !== null) {
            val text = notification.body
            val route = data["route"]
            // A missing or empty id falls back to 0L.
            val id = data["id"]?.takeIf { it.isNotEmpty() }?.toLong() ?: 0L
            // A push with no body text, or with no route, shows nothing here.
            if (text !== null && text.isNotEmpty() && route !== null) {
                // af report
                AppsFlyerLib.getInstance().logEvent(
                    this,
                    "af_opened_from_push_notification",
                    hashMapOf<String, Any>("af_destination_a" to route)
                )
                // For example, "book/42" splits into "book" and "42". A route with no slash gives
                // one part, leaves parsedRoute null, and the notification then opens without a
                // route.
                val ss = route.split("/").toTypedArray()
                var parsedRoute: String? = null
                var bookId = -1
                if (ss.size > 1) {
                    val routePart = ss[0]
                    val idPart = ss[1]
                    if (routePart.isNotEmpty() && idPart.isNotEmpty()) {
                        // Each known prefix keeps the full route unchanged, while an unknown
                        // prefix leaves parsedRoute null.
                        when (routePart) {
                            "author" -> parsedRoute = route
                            "genre" -> parsedRoute = route
                            "collection" -> parsedRoute = route
                            "screen" -> parsedRoute = route
                            "reader" -> parsedRoute = route
                            "ads" -> parsedRoute = route
                            "book" -> {
                                // For "book/42", bookId becomes 42.
                                bookId = idPart.toInt()
                                parsedRoute = route
                                // A book id of 0 or below, such as "book/0", falls through and
                                // shows the notification at once without a cover.
                                if (bookId > 0) {
                                    // Show the notification with the book cover once it is loaded
                                    ioScope.launch {
                                        val cover = store.loadBookCover(bookId)
                                        // The notification is posted back on the main dispatcher
                                        // after the cover has loaded on IO.
                                        defaultScope.launch { showNotification(text, parsedRoute, id, cover) }
                                    }
                                    // Returning here skips the cover-less notification below, so
                                    // only the delayed one is shown.
                                    return
                                }
                            }
                            "url" -> parsedRoute = route
                            else -> {}
                        }
                    }
                }
                showNotification(text, parsedRoute, id, null)
            }
        }
    }

    override fun onNewToken(token: String) {
        // Each new token is passed to user.registerFcmDevice on the IO scope rather than on the
        // calling thread.
        ioScope.launch {
            user.registerFcmDevice(token)
        }
    }

    companion object {
        const val defaultId = 0
    }
}
