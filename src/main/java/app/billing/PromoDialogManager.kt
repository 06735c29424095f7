/*
 * Chooses and configures the trial, one-day, promo, download or review prompt for an AdTrigger,
 * and can post a book-finished promo notification. createDialog picks a dialog by trigger, stores
 * the current time under "pref_purchase_dialog_timestamp", then attaches callbacks, stats source
 * and book. That shared timestamp is what the time-gated triggers and maybeShowPromoBanner compare
 * against. Any createDialog call therefore restarts the one-hour window, whatever the trigger or
 * result. maybeShowPromoBanner checks the window on the calling thread, then calls createDialog on
 * the main looper.
 */
package app.billing

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.ui.MainActivity
import app.time.Clock
import app.ui.fragment.ActionCallbacks
import app.ui.fragment.BaseUserDialog
import app.ui.fragment.DownloadDialog
import app.ui.fragment.OneDayDialog
import app.ui.fragment.PromoSubscriptionDialog
import app.ui.fragment.TrialDialog
import com.google.android.play.core.review.ReviewManager
import java.util.concurrent.TimeUnit

/**
 * Builds the dialog for each AdTrigger. REWARDED_ADS and HOUR_LISTENED are throttled by
 * "pref_purchase_dialog_timestamp": they show nothing unless more than dialogIntervalMs has passed
 * since the last call.
 */
class PromoDialogManager(
    private val context: Context,
    private val promoManager: SubscriptionRepository,
    private val clock: Clock,
    val prefUtils: PreferenceStore,
    private val trackingUtils: TrackingUtils,
    private val reviewManager: ReviewManager,
) {
    val dialogIntervalMs = TimeUnit.HOURS.toMillis(1)
    var isStarted: Boolean = false
    /**
     * Only the REWARDED_ADS branch reads this, and it returns null while the value is false.
     */
    var isResumed: Boolean = false
    /** Set by AdsController when a rewarded ad is shown. */
    var rewardedAdShown: Boolean = false

    /**
     * Side effects happen even when null is returned: BOOK_ENDED may raise a counter or request a
     * review, and the timestamp is always rewritten.
     */
    fun createDialog(
        trigger: AdTrigger,
        statsSource: String,
        user: User,
        showOneDayForLogin: Boolean,
        currentBook: Book?,
        callbacks: ActionCallbacks?,
    ): BaseUserDialog? {
        val nextDialog: BaseUserDialog? = when (trigger) {
            AdTrigger.PLAY_BUTTON -> {
                TrialDialog().apply {
                    // An account with a null or empty access token is treated as anonymous.
                    isAnonymous = user.accessToken.isNullOrEmpty()
                }
            }
            // REWARDED_ADS also needs a rewarded ad shown and playback resumed. The time check is
            // strict, so a gap of exactly 3,600,000 ms still returns null.
            AdTrigger.REWARDED_ADS -> {
                if (
                    rewardedAdShown &&
                    isResumed &&
                    clock.currentTimeMillis() - prefUtils.getLong("pref_purchase_dialog_timestamp") > dialogIntervalMs
                ) {
                    // OneDayDialog appears only when the caller asks for it and the user is not a
                    // site account; otherwise a TrialDialog is used.
                    if (showOneDayForLogin && !user.isSiteAccount()) {
                        OneDayDialog()
                    } else {
                        TrialDialog()
                    }
                } else {
                    null
                }
            }
            // Unlike REWARDED_ADS, HOUR_LISTENED ignores rewardedAdShown and isResumed.
            AdTrigger.HOUR_LISTENED -> {
                if (
                    clock.currentTimeMillis() - prefUtils.getLong("pref_purchase_dialog_timestamp") > dialogIntervalMs
                ) {
                    // The first available promo is used only when isRefreshNeeded() is also true;
                    // otherwise a TrialDialog is shown.
                    val promo = promoManager.getAvailablePromos()?.firstOrNull()
                    if (promo != null && promoManager.isRefreshNeeded()) {
                        PromoSubscriptionDialog.newInstance(promo, statsSource)
                    } else {
                        TrialDialog()
                    }
                } else {
                    null
                }
            }
            AdTrigger.DOWNLOAD_BUTTON -> {
                DownloadDialog()
            }
            AdTrigger.BOOK_ENDED -> {
                val promo = promoManager.getYearlyPromo()
                val promoDialog = if (promo != null) {
                    // The counter is raised and saved on every BOOK_ENDED call that has a yearly
                    // promo, even when no dialog follows; without a promo it is left unchanged.
                    val counter = prefUtils.getInt("one_year_dialog_counter") + 1
                    prefUtils.setInt(counter, "one_year_dialog_counter")
                    val requiredStep = if (user.prefUtils.isSubscriptionActive) 6 else 3

                    // For example, a stored value of 2 gives counter 3. With requiredStep 3 (no
                    // active subscription), 3 % 3 == 0 shows the promo. An active subscriber (step
                    // 6) sees it only at 6, 12 and so on.
                    if (counter % requiredStep == 0) {
                        PromoSubscriptionDialog.newInstance(promo, statsSource)
                    } else {
                        null
                    }
                } else {
                    null
                }

                // Without a promo offer, ask for an in-app review instead (at most twice)
                promoDialog ?: run {
                    // With no current activity, no review is requested and the count is left
                    // unchanged.
                    val activity = MireliaApplication.ActivityHolder.currentActivity
                    if (activity != null) {
                        val reviewShown = prefUtils.getInt("pref_rate_count")
                        val maxReviewCount = 2
                        // A request is made only while pref_rate_count is 0 or 1; from 2 on
                        // nothing happens.
                        if (reviewShown < maxReviewCount) {
                            val flowRequest = reviewManager.requestReviewFlow()
                            trackingUtils.sendEvent(
                                "Review flow request",
                                mapOf("source" to statsSource),
                            )
                            // The review runs asynchronously, so this branch still returns null at
                            // once and nothing is shown through the dialog path.
                            flowRequest.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val reviewInfo = task.result
                                    reviewManager
                                        .launchReviewFlow(activity, reviewInfo)
                                        .addOnCompleteListener {
                                            // The stored value is re-read when the launched flow
                                            // completes, then raised by one; if the request task
                                            // fails, the count is not raised.
                                            prefUtils.setInt(prefUtils.getInt("pref_rate_count") + 1, "pref_rate_count")
                                        }
                                }
                            }
                        }
                    }
                    null
                }
            }
        }

        // This is written on every call, including PLAY_BUTTON, DOWNLOAD_BUTTON and calls that
        // return null. A call at 10:00 followed by an HOUR_LISTENED check at 10:59 returns null
        // and moves the next possible offer to after 11:59.
        prefUtils.setLong(clock.currentTimeMillis(), "pref_purchase_dialog_timestamp")

        return nextDialog?.apply {
            // `this.` is needed because the statsSource parameter shadows the dialog's property.
            presenter = callbacks
            this.statsSource = statsSource
            book = currentBook
        }
    }

    /**
     * Mid-playback offer (HOUR_LISTENED) over the app in front; called from a worker thread, so the
     * dialog is shown on the main thread. Nothing happens inside the dialog interval.
     */
    fun maybeShowPromoBanner() {
        // The <= test skips exactly the cases where createDialog's strict > check would return
        // null. createDialog checks again on the main thread, where the timestamp may have changed
        // since.
        if (clock.currentTimeMillis() - prefUtils.getLong("pref_purchase_dialog_timestamp") <= dialogIntervalMs) return
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            val activity = MireliaApplication.currentActivity()
            if (activity != null && !activity.isFinishing) {
                // No one-day option, book or callbacks are passed, so the dialog gets a null
                // presenter and a null book.
                val dialog = createDialog(AdTrigger.HOUR_LISTENED, "Player service", activity.user, false, null, null)
                dialog?.show(activity.supportFragmentManager, dialog.dialogTag())
            }
        }
    }

    fun showBookFinishedNotification() {
        val notificationIntent = Intent(context, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers the
        // intent to it, instead of stacking a new instance.
        notificationIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The same 1021 serves as the extra and as the PendingIntent request code, separate from
        // the notification id 1020.
        notificationIntent.putExtra("requestCode", 1021)

        val builder =
            NotificationCompat.Builder(
                context,
                context.getString(R.string.default_notification_channel_id),
            )
        builder.setSmallIcon(R.drawable.ic_stat_icon)
        builder.setContentTitle(context.getString(R.string.wow_book_finished))
        builder.setContentText(context.getString(R.string.we_have_unique_offer))
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, and
        // FLAG_IMMUTABLE keeps receivers from changing the intent.
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                1021,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            ),
        )
        builder.setSound(null)
        builder.setOnlyAlertOnce(true)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setCategory(NotificationCompat.CATEGORY_PROMO)

        val notification = builder.build()

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id means a later call replaces the posted notification, and with
        // setOnlyAlertOnce that update does not alert again.
        notificationManager.notify(1020, notification)
    }
}
