/*
 * Builds and drives the playback notification for one book through Media3's
 * PlayerNotificationManager. The init block gives the manager an adapter that supplies the book's
 * title and subtitle, a tap intent that opens the player, and a cover bitmap. It then attaches the
 * media controller and session token so the notification follows playback. The cover comes from a
 * local file first, then from a download that is saved back to that file, then from a bundled
 * placeholder. The cover's dominant color tints the notification, and release() detaches the
 * player.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.session.MediaSession
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.ui.PlayerNotificationManager
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.MainActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class NotificationsModule(
    context: Context,
    private val book: Book,
    token: MediaSessionCompat.Token,
    mediaController: MediaController,
    private val prefUtils: PrefUtils,
    private val booksManager: BooksManager,
    notificationListener: PlayerNotificationManager.NotificationListener,
) {
    private val notificationManager: PlayerNotificationManager
    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a new
     * one, and the "open_player" extra carries the book id for it to act on.
     */
    private val intent = Intent(context, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        putExtra("open_player", book.id)
    }
    /**
     * Picasso holds targets only weakly, so this field keeps the anonymous Target reachable until
     * the download ends; without it the callback could be collected and never fire.
     */
    private var coverTarget: Target? = null

    init {
        notificationManager = PlayerNotificationManager.Builder(context, NOTIFICATION_ID, "player_channel").apply {
               setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
                    override fun getCurrentContentTitle(player: Player): CharSequence {
                        return book.title ?: ""
                    }

                    override fun createCurrentContentIntent(player: Player): PendingIntent? {
                        return PendingIntent.getActivity(context, 0, intent, ViewUtils.getPendingIntentFlags())
                    }

                    override fun getCurrentContentText(player: Player): CharSequence {
                        return book.getSubtitle(context)
                    }

                    // Returns a bitmap right away when it can. Returning null tells the manager to
                    // wait for callback.onBitmap. If the cover file exists but decodeFile returns
                    // null, for example because the file is corrupt, control falls through to the
                    // download, which then overwrites that file.
                    override fun getCurrentLargeIcon(
                        player: Player,
                        callback: PlayerNotificationManager.BitmapCallback
                    ): Bitmap? {
                        val coverImageFile = book.getCoverFile(context, booksManager, prefUtils)
                        if (coverImageFile.exists()) {
                            val bitmap = BitmapFactory.decodeFile(coverImageFile.absolutePath)
                            bitmap?.let {
                                val color = ViewUtils.getDominantColor(it)
                                // A dominant color of 0 is treated as "no color", so the previous
                                // tint is kept.
                                if (color != 0) {
                                    this@NotificationsModule.setColor(color)
                                }
                                return bitmap
                            }
                        }
                        val image = ImageUtils.getImage(book.images, ImageType.LargeSquare)
                        image?.url?.let {
                            Picasso.get().load(it).error(R.drawable.cover_empty).into(object : Target {
                                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                    // Cache the downloaded cover; failures are ignored
                                    runCatching {
                                        coverImageFile.outputStream().use {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
                                        }
                                    }
                                    val color = ViewUtils.getDominantColor(bitmap)
                                    if (color != 0) {
                                        this@NotificationsModule.setColor(color)
                                    }
                                    callback.onBitmap(bitmap)
                                }

                                // The error drawable is cover_empty from error(). If Picasso
                                // passes null, nothing is delivered and the notification has no
                                // large icon.
                                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                                    errorDrawable?.let {
                                        callback.onBitmap(it.toBitmap())
                                    }
                                }
                                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                            }.also { coverTarget = it })
                            // Null marks the icon as pending; the Target above completes it
                            // asynchronously.
                            return null
                        }

                        // Reached only when the book has no LargeSquare image URL and no readable
                        // cover file.
                        return BitmapFactory.decodeResource(context.resources, R.drawable.cover_empty)
                    }
                })
                setNotificationListener(notificationListener)
                setChannelNameResourceId(R.string.player_notifications_channel_description)
                setSmallIconResourceId(R.drawable.ic_stat_icon)
            }.build()
        notificationManager.setUseChronometer(true)
        // Previous, next and stop buttons are hidden.
        notificationManager.setUsePreviousAction(false)
        notificationManager.setUseNextAction(false)
        notificationManager.setUseStopAction(false)
        notificationManager.setPriority(NotificationCompat.PRIORITY_LOW)
        // Colorizing uses whatever color setColor last gave, taken from the cover.
        notificationManager.setColorized(true)

        notificationManager.setPlayer(mediaController)
        // Unwraps the compat token into the framework MediaSession.Token that the manager expects.
        notificationManager.setMediaSessionToken(token.token as MediaSession.Token)
    }

    private fun refreshNotification() {
        notificationManager.invalidate()
    }

    private fun setColor(color: Int) {
        notificationManager.setColor(color)
    }

    fun release() {
        // Detaching the player lets the manager take down the notification, and the invalidate in
        // refreshNotification asks it to rebuild its state.
        notificationManager.setPlayer(null)
        refreshNotification()
    }

    companion object {
        /**
         * The fixed id means a new module posts over any earlier player notification rather than
         * beside it.
         */
        private const val NOTIFICATION_ID = 1
    }
}
