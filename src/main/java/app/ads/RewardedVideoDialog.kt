/*
 * Full-screen dialog fragment that shows a bundled video or image as a rewarded ad, with a
 * progress bar, a countdown label and a subscription offer. onCreate restores the resource id,
 * media type and book from saved state or arguments. onCreateView builds the binding, wires the
 * buttons, starts the video or a 15-second image countdown, fills the offer labels according to
 * whether the user's trial was used, and registers two local purchase receivers. startCountdown
 * and updateProgress drive the bar and label and report the reward once. onDismiss cancels the
 * timer, unregisters the receivers and resets the ad manager.
 */
package app.ads

import android.content.DialogInterface
import android.content.IntentFilter
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvivex.mirelia.databinding.DialogCustomAdsBinding
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import dagger.hilt.android.AndroidEntryPoint
import app.billing.BillingManager
import app.billing.hide
import app.billing.PromoDialogManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@AndroidEntryPoint
class RewardedVideoDialog : InjectableFragment(), OnCompletionListener {
    /**
     * Resumed by the purchase-cancelled receiver; when it is null there is nothing to resume.
     */
    @JvmField var player: MediaPlayer? = null
    /**
     * Either a raw video id used in the playback URI or a drawable id for the image. Values 1..4
     * also select the subscription offer.
     */
    private var resourceId = 0
    internal var isVideo = false
    internal var book: Book? = null
    internal var adHolder: YandexFullScreenListener? = null
    private var binding: DialogCustomAdsBinding? = null

    /**
     * Both receivers are created in init, registered in onCreateView and unregistered in
     * onDismiss.
     */
    private val purchaseStartedReceiver: PurchaseEventReceiver
    private val purchaseCancelledReceiver: PurchaseEventReceiver

    @Inject
    lateinit var inAppHelper: BillingManager

    @Inject
    lateinit var user: User

    @Inject
    lateinit var helper: PromoDialogManager

    /**
     * Guards updateProgress so onAdProgress is sent at most once per dialog instance.
     */
    internal var rewardGiven = false

    internal var countDownTimer: PlaybackCountdownTimer? = null
    /**
     * Read by PurchaseEventReceiver and converted to seconds to restart the countdown after a
     * cancelled purchase.
     */
    @JvmField var resumeMillis: Long = 0
    /**
     * Denominator for the progress percentage; the image path sets it to 15000.
     */
    @JvmField var totalMillis: Long = 0

    init {
        // event 1 stops playback, event 0 resumes it
        this.purchaseStartedReceiver = PurchaseEventReceiver(this, 1)
        this.purchaseCancelledReceiver = PurchaseEventReceiver(this, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // Saved state takes precedence, so a recreated dialog uses what onSaveInstanceState wrote.
        // If both bundles are missing, requireNotNull throws IllegalArgumentException.
        val args = savedInstanceState ?: arguments
        requireNotNull(args) { "args == null" }
        resourceId = args.getInt("resource_id")
        isVideo = args.getBoolean("is_video")
        val bookInfo = args.getString("book")
        // With no "book" key the book stays null.
        book = if (bookInfo != null) Book.fromJson2(bookInfo) else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_custom_ads, container, false)

        // every looked-up child must exist in the layout
        fun <T : View> requireChild(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id))

        val adsRewardTimeoutLabel = requireChild<TextView>(R.id.ads_reward_timeout_label)
        val closeButton = requireChild<ImageButton>(R.id.close_button)
        val headerLabel = requireChild<TextView>(R.id.header_label)
        val imageView = requireChild<ImageView>(R.id.image_view)
        // Looked up only so that a layout lacking this view fails fast.
        requireChild<ImageView>(R.id.logo_view)
        val progressBar = requireChild<ProgressBar>(R.id.progress_bar)
        val subsPriceLabel = requireChild<TextView>(R.id.subs_price_label)
        val subsTitleLabel = requireChild<TextView>(R.id.subs_title_label)
        val subscribeButton = requireChild<Button>(R.id.subscribe_button)
        val videoView = requireChild<VideoView>(R.id.video_view)
        // The binding is assembled by hand from the looked-up views. The cast throws
        // ClassCastException if the layout root is not a ConstraintLayout.
        binding = DialogCustomAdsBinding(view as ConstraintLayout, adsRewardTimeoutLabel, closeButton,
            headerLabel, imageView, progressBar, subsPriceLabel, subsTitleLabel,
            subscribeButton, videoView)

        // One handler type serves both buttons, told apart by code 0 for subscribe and 1 for
        // close.
        subscribeButton.setOnClickListener(AdClickHandler(this, 0))
        binding?.closeButton?.setOnClickListener(AdClickHandler(this, 1))
        // Back presses and outside taps cannot dismiss the dialog until onRewardFinished makes it
        // cancelable.
        this.isCancelable = false

        if (isVideo) {
            binding?.videoView?.let {
                it.visibility = View.VISIBLE
                it.setKeepScreenOn(true)
                it.setOnCompletionListener(this)
                it.setVideoPath(
                    "android.resource://" + it.context.packageName +
                            "/" + resourceId)
                it.setOnPreparedListener(VideoPreparedListener(this, it))
                it.requestFocus()
            }
        } else {
            binding?.imageView?.let {
                it.setImageResource(resourceId)
                it.visibility = View.VISIBLE
                it.requestFocus()
            }
            // Images run a fixed 15 s. startCountdown(15) begins at 0% progress with the label
            // showing 15 - 6 = 9 seconds.
            totalMillis = TimeUnit.SECONDS.toMillis(15L)
            startCountdown(15L)
        }

        // A null subscriptionInfo counts as trial not used, so the trial offer is shown.
        val isTrialUsed = user.subscriptionInfo?.trialUsed ?: false
        // Only videos and resource ids 1..4 get the offer texts; other images keep the header and
        // the layout's default labels.
        if (isVideo || (resourceId in 1..4)) {
            binding?.headerLabel?.let{it.hide()}
            if (isTrialUsed) {
                binding?.subsTitleLabel?.setText(R.string.audiobooks_subscription)
                val subscriptions = inAppHelper.subscriptions
                if (subscriptions.isEmpty()) {
                    binding?.subsPriceLabel?.visibility = View.INVISIBLE
                } else {
                    // Finds the cheapest subscription, skipping the one-day product. For example,
                    // prices 2.99 and 4.99 yield "from" plus the formatted 2.99.
                    var min = Double.MAX_VALUE
                    var minSku: String? = null
                    for (sub in subscriptions) {
                        if (sub == inAppHelper.getOneDaySubscription()) {
                            continue
                        }
                        val price = inAppHelper.getPriceAmount(sub.productId)
                        if (price < min) {
                            min = price
                            minSku = sub.productId
                        }
                    }
                    // min stays at MAX_VALUE when only the one-day subscription exists, and then
                    // the price label is hidden.
                    if (min < Double.MAX_VALUE) {
                        val format =
                            inAppHelper.getFormattedPrice(minSku!!, "subs")
                        val from = getString(R.string.price_from)
                        binding?.subsPriceLabel?.text = String.format(Locale.getDefault(), "%s %s", from, format)
                    } else {
                        binding?.subsPriceLabel?.visibility = View.INVISIBLE
                    }
                }
            } else {
                binding?.subsTitleLabel?.setText(R.string.audiobooks_trial)
                // No active subscription hides the price label instead of showing the trial text.
                val trialSubscription = inAppHelper.getActiveSubscription()
                if (trialSubscription != null) {
                    val subDays = trialSubscription.period
                    val subPrice = inAppHelper.getFormattedPrice(
                        trialSubscription.productId,
                        "subs")
                    val trialDays = trialSubscription.trialPeriod
                    val buttonText: String?
                    if (subPrice != null && !subPrice.isEmpty() && subDays > 0) {
                        val subDuration: String
                        // The duration text is chosen as follows. A value of 360 or more gives one
                        // year. 90 gives 3 months, 35 gives 1 month, 14 gives 2 weeks, 7 gives the
                        // per-week text, and 5 gives 5 days.
                        if (subDays >= 360) {
                            subDuration = resources.getQuantityString(R.plurals.years, 1)
                        } else {
                            val months = subDays / 30
                            val weeks = subDays / 7
                            if (months >= 1) {
                                subDuration = resources.getQuantityString(
                                    R.plurals.months, months, months)
                            } else if (weeks >= 1) {
                                subDuration = if (weeks == 1) {
                                    getString(R.string.per_week)
                                } else {
                                    resources.getQuantityString(R.plurals.weeks, weeks, weeks)
                                }
                            } else {
                                subDuration = resources.getQuantityString(
                                    R.plurals.days, subDays, subDays)
                            }
                        }
                        // The trial end is now plus trialDays days. toLong before multiplying
                        // keeps the millisecond product in Long range; for example, 7 days adds
                        // 604800000 ms.
                        val resumeDate = Date(
                            System.currentTimeMillis() + trialDays.toLong() * 24 * 3600 * 1000)
                        val dateStr =
                            DateFormat.getDateInstance(DateFormat.SHORT).format(resumeDate)
                        buttonText = getString(R.string.try_format_price,
                                               dateStr, subPrice, subDuration)
                    } else {
                        buttonText = null
                    }
                    // Called without format args, so it returns the plural pattern, which is then
                    // filled with trialDays in Locale.US.
                    val trialDaysMsg: String = resources.getQuantityString(R.plurals.days, trialDays)
                    val str = getString(
                        R.string.button_activate_with_trial,
                        String.format(Locale.US, trialDaysMsg, trialDays))
                    // When no price text could be built, msg is empty and the label ends with a
                    // bare newline.
                    val msg = if (buttonText.isNullOrEmpty()) "" else buttonText
                    binding?.subsPriceLabel?.text =
                        String.format(Locale.getDefault(), "%s %s\n%s",
                            getString(R.string.first_free_days), str, msg)
                } else {
                    binding?.subsPriceLabel?.visibility = View.INVISIBLE
                }
            }
        }
        // Set back to false, together with shown, in onDismiss.
        adHolder?.manager?.showing = true

        // Both receivers listen on the app-local broadcast manager: "purchase_cancelled" resumes
        // playback and "purchase_started" stops it.
        context?.apply {
            val broadcasts = LocalBroadcastManager.getInstance(this)
            broadcasts.registerReceiver(
                purchaseCancelledReceiver,
                IntentFilter("purchase_cancelled")
            )
            broadcasts.registerReceiver(
                purchaseStartedReceiver,
                IntentFilter("purchase_started")
            )
        }

        return binding?.root
    }

    override fun onDestroyView() {
        // Stops ticks before the view goes away; binding is cleared afterwards, and later uses of
        // binding are null-checked.
        countDownTimer?.cancel()
        super.onDestroyView()
        binding = null
    }

    /**
     * On every dismissal with an adHolder, the manager's flags are reset and its listener receives
     * onAdFailed for CUSTOM with the manager's ad unit id, whether or not the reward was reached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        countDownTimer?.cancel()
        context?.apply {
            val broadcasts = LocalBroadcastManager.getInstance(this)
            broadcasts.unregisterReceiver(purchaseCancelledReceiver)
            broadcasts.unregisterReceiver(purchaseStartedReceiver)
        }

        if (adHolder != null) {
            val manager = adHolder!!.manager
            manager.showing = false
            manager.shown = false
            manager.resetState()
            manager.listener?.onAdFailed(AdProvider.CUSTOM, manager.getAdUnitId())
        }
        super.onDismiss(dialog)
    }

    /**
     * Writes exactly the keys onCreate reads. The book round-trips through toJson2 and fromJson2.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val args = Bundle()
        args.putInt("resource_id", resourceId)
        args.putBoolean("is_video", isVideo)
        book?.let { args.putString("book", it.toJson2()) }
        outState.putAll(args)
    }

    override fun onCompletion(mp: MediaPlayer) {
        // When the video ends, the dialog becomes closable and the finish is logged.
        onRewardFinished()
    }

    /**
     * Invoked by the purchase-started receiver: the video and timer are halted before dismiss,
     * which then runs onDismiss cleanup.
     */
    fun stopRewardPlayback() {
        binding?.videoView?.stopPlayback()
        countDownTimer?.cancel()
        dismiss()
    }

    /**
     * Makes the dialog cancelable, hides the progress bar and logs the finish through the
     * manager's tracking utilities when an adHolder is present.
     */
    fun onRewardFinished() {
        this.isCancelable = true
        binding?.progressBar?.visibility = View.INVISIBLE
        adHolder?.manager?.let {
            it.trackingUtils.logAdEvent(
                app.billing.AdProvider.CUSTOM,
                "Rewarded video finished", null, null, null)
        }
    }

    fun startCountdown(totalSeconds: Long) {
        // updateProgress runs first so the bar and label show the starting state at once. Any
        // previous timer is cancelled, so only one countdown runs.
        val millis = TimeUnit.SECONDS.toMillis(totalSeconds)
        updateProgress(millis)
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
        countDownTimer = PlaybackCountdownTimer(millis, this)
        countDownTimer?.start()
    }

    fun updateProgress(msUntilFinished: Long) {
        // Percentage of elapsed time. For example, with totalMillis 15000 and 9000 ms left, 6000 /
        // 15000 * 100 = 40.
        val progress = ((totalMillis - msUntilFinished).toFloat() / totalMillis
                * 100).toInt()
        binding?.progressBar?.progress = progress
        // toSeconds truncates, so 6999 ms counts as 6 and already triggers the reward branch.
        val secondsLeft = TimeUnit.MILLISECONDS.toSeconds(msUntilFinished).toInt()
        // during the last 6 seconds the countdown label is hidden and the listener is told once
        if (secondsLeft <= 6) {
            binding?.adsRewardTimeoutLabel?.visibility = View.INVISIBLE
            if (!rewardGiven) {
                rewardGiven = true
                adHolder?.manager?.listener?.onAdProgress(
                    AdProvider.CUSTOM, 10)
            }
        } else {
            val countdown = getString(R.string.ads_reward_timeout_format,
                                      secondsLeft - 6)
            binding?.adsRewardTimeoutLabel?.text = countdown
        }
    }

    companion object {
        /**
         * Simple class name, usable as a log or fragment tag.
         */
        val TAG: String = RewardedVideoDialog::class.java.getSimpleName()
    }
}
