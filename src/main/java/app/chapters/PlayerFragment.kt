/*
 * Runs the player screen for one book. onCreate restores the book and starts the observers,
 * onCreateView builds the view holder, and onViewCreated wires the listeners, loads the cover,
 * picks a banner provider and calls playBook. The player service is driven by a start-service
 * intent and by local "player.command" broadcasts. Two receivers listen only between onResume and
 * onPause. Access comes from an active subscription, a purchased book or an active free period,
 * and it decides whether banners, the ads timer and the sleep timer button appear. Most UI updates
 * go through the nullable binding, so after onDestroy they do nothing.
 */
package app.chapters

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import app.ads.AdProvider
import app.ads.AdsController
import app.ads.ProviderChooser
import app.ads.AdRequestFactory
import app.ads.FabPlacement
import app.billing.AdTrigger
import app.billing.Navigator
import app.billing.AppStartupManager
import app.billing.BillingManager
import app.billing.ConnectionState
import app.billing.ImageSelector
import app.billing.PreferenceStore
import app.billing.PromoDialogManager
import app.billing.SyncCoordinator
import app.billing.SubscriptionRepository
import app.billing.SubscriptionUtils
import app.billing.TrackingUtils
import app.billing.hide
import app.billing.show
import app.catalog.CurrentBookHelper
import app.bookmark.ProgressSyncManager
import network.NetworkMonitor
import app.listeners.BannerEventListener
import app.listeners.BannerAdListener
import anim.HideViewListener as HideOnAnimationEndListener
import app.network.DialogClickListener
import app.playback.PlaybackCoroutine
import app.player.listener.ReceiverDispatcher
import app.injection.PlayerFragmentBinding
import app.injection.ChapterListFactory
import app.ui.author.AssistedViewModelFactory
import app.runnables.TaskDispatcher
import app.time.Clock
import app.ui.binding.PlayerViewHolder
import app.ui.bubble.BubbleBinding
import app.ui.timer.AdsTimerBinding
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.MainActivity
import com.zenvivex.mirelia.ui.player.TimerActivity
import com.zenvivex.mirelia.ui.widgets.AccurateSeekBar
import com.zenvivex.mirelia.ui.widgets.LoadingIndicator
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerFragment : BaseScreenFragment() {
    @Inject
    lateinit var adsManager: AdsController

    @Inject
    lateinit var adsProvidersManager: ProviderChooser

    @Inject
    lateinit var apiInterface: ApiInterface

    @Inject
    lateinit var booksManager: ProgressSyncManager

    @Inject
    lateinit var clock: Clock

    /**
     * Assigned in onCreateView only after every required child view is found, and cleared in
     * onDestroy, so UI code reaches views through safe calls.
     */
    var binding: PlayerViewHolder? = null

    @Inject
    lateinit var configHelper: ConnectionState

    @Inject
    lateinit var currentBookHelper: CurrentBookHelper

    /**
     * Must be non-null once onCreate returns, either set before the fragment is created or
     * restored from the "book" key; the view model factory and several methods dereference it with
     * !!.
     */
    var book: Book? = null

    var isRestored = false

    /**
     * While true, hideAdsBubble returns at once, so the entrance animation started in
     * updateAdsVisibility is not cut short by a hide.
     */
    @JvmField var bubbleShown = false

    @Inject
    lateinit var inAppHelper: BillingManager

    @Inject
    lateinit var firebaseHelper: AppStartupManager

    /**
     * Created on the main looper when the bubble is first shown; hideAdsBubble uses it to drop a
     * pending hideBubbleRunnable.
     */
    var handler: Handler? = null

    var hideBubbleRunnable: TaskDispatcher? = null

    /**
     * Sent to TimerActivity as "chapter_index".
     */
    var chapterIndex: Int = 0

    /**
     * At most one of adView and yandexBannerAdView is created, in onViewCreated, according to the
     * chosen provider; with the custom provider both stay null.
     */
    var adView: AdView? = null

    var yandexBannerAdView: BannerAdView? = null

    /**
     * Written to the saved state and passed to playBook as ignoreObserver, which is the only path
     * there that starts the player service.
     */
    var startPlayback: Boolean = false

    @Inject
    lateinit var networkHelper: NetworkMonitor

    @Inject
    lateinit var prefUtils: PreferenceStore

    @Inject
    lateinit var purchaseDialogsHelper: PromoDialogManager

    @Inject
    lateinit var playerFragmentBinding: PlayerFragmentBinding

    @Inject
    lateinit var subscriptionRepository: SubscriptionRepository

    @Inject
    lateinit var syncCoordinator: SyncCoordinator

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var user: User

    var touchStartX: Float = 0f

    var touchStartY: Float = 0f

    val swipeThreshold = 300f

    /**
     * Created lazily on first access; the factory reads book!!, so the first access must come
     * after onCreate has set book.
     */
    val viewModel: PlayerViewModel by viewModels { AssistedViewModelFactory(playerFragmentBinding as ChapterListFactory, book!!) }

    /**
     * Registered in onResume for "user.profile_updated" and "fsc" and unregistered in onPause.
     */
    val profileUpdateReceiver = ReceiverDispatcher(18, this)

    /**
     * Registered in onResume for "playerTimerChanged" and unregistered in onPause.
     */
    val timerChangeReceiver = TimerChangeReceiver(this)

    companion object {
        val TAG: String = PlayerFragment::class.java.getSimpleName()
    }

    /**
     * The string "play" selects the play drawable and any other value selects pause; the content
     * description always comes from stateResId. Does nothing without a binding.
     */
    fun updatePlayPauseButton(
        stateResId: Int,
        icon: String,
    ) {
        val b = binding ?: return
        b.playToggleButton.let { button ->
            if (icon == "play") {
                button.setImageResource(R.drawable.ic_player_play)
            } else {
                button.setImageResource(R.drawable.ic_player_pause)
            }
            button.setContentDescription(getString(stateResId))
        }
    }

    /**
     * Sends "player.play" with the book as JSON and, only when the view model already holds
     * chapters, the chapter list as JSON. Returns silently when there is no book or no activity.
     */
    fun startPlayerService() {
        val b = book ?: return
        val activity = getActivity() ?: return

        val serviceIntent = Intent(activity, PlayerService::class.java)
        serviceIntent.setAction("player.play")
        serviceIntent.putExtra("book", b.toJson2())
        val chaptersList = viewModel.chaptersList
        if (chaptersList != null) {
            serviceIntent.putExtra("chapters", chaptersList.toJson3())
        }
        activity.startService(serviceIntent)
    }

    /**
     * Picks the label and icon from the free seconds left. 725 s gives 12 minutes, which is over
     * 10, so the "many" icon is used. 300 s gives 5 minutes and ic_ads_10, and exactly 10 minutes
     * also lands there. 0 s shows "right now". 90 s gives 1 minute, so it falls to the last branch
     * and reads as 90 seconds.
     */
    fun updateAdsInfo() {
        var text: String?
        var icon: Int
        val remainingSeconds = adsManager.getFreeSeconds()
        val adsMinutes = remainingSeconds.div(60)
        val adsSeconds = remainingSeconds.rem(60)

        if (adsMinutes > 10) {
            text = getString(R.string.ads_in_format, resources.getQuantityString(R.plurals.minutes, adsMinutes, adsMinutes))
            icon = R.drawable.ic_ads_many
        } else if (adsMinutes >= 2) {
            text = getString(R.string.ads_in_format, resources.getQuantityString(R.plurals.minutes, adsMinutes, adsMinutes))
            icon = R.drawable.ic_ads_10
        } else if (adsMinutes == 0 && adsSeconds == 0) {
            text = getString(R.string.ads_right_now)
            icon = R.drawable.ic_ads_0
        } else {
            text = getString(R.string.ads_in_format, resources.getQuantityString(R.plurals.seconds, remainingSeconds, remainingSeconds))
            icon = R.drawable.ic_ads_2
        }

        // Each block below reaches the ads timer views through controlsBinding and is skipped when
        // the binding is gone; the add-time label always names 10 minutes.
        binding?.let { b ->
            b.controlsBinding
        }?.let { t ->
            val adsInfoText = t.adsInfoText
            (adsInfoText as TextView?)?.let { tv ->
                tv.text = text
            }
        }
        binding?.let { b ->
            b.controlsBinding
        }?.let { t ->
            val addTimeButton = t.addTimeButton
            (addTimeButton as TextView?)?.let { tv ->
                tv.text = getString(R.string.add_time, resources.getQuantityString(R.plurals.minutes, 10, 10))
            }
        }
        binding?.let { b ->
            b.controlsBinding
        }?.let { t ->
            val addTimeButton = t.addTimeButton
            (addTimeButton as TextView?)?.let { tv ->
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_watch_ads, 0, 0, 0)
            }
        }
        binding?.let { b ->
            b.controlsBinding
        }?.let { t ->
            val adsIcon = t.adsIcon
            (adsIcon as ImageView?)?.let { imageView ->
                imageView.setImageResource(icon)
            }
        }
    }

    /**
     * A null response, null chapters or an empty list all hide both chapter buttons; INVISIBLE
     * keeps their space in the layout.
     */
    fun updateChaptersVisibility(chaptersList: ChaptersListResponse?) {
        val hasChapters = chaptersList?.chapters?.let { chapters ->
            !chapters.isEmpty()
        } ?: false
        binding?.let { binding ->
            if (hasChapters) {
                binding.previousChapterButton.setVisibility(View.VISIBLE)
                binding.nextChapterButton.setVisibility(View.VISIBLE)
            } else {
                binding.previousChapterButton.setVisibility(View.INVISIBLE)
                binding.nextChapterButton.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Banner ads are off when the subscription is active, the book is purchased or its free period
     * is active. Without an active subscription, book must be non-null here because it is read
     * with !!.
     */
    fun updateAdsVisibility() {
        val book = book
        val isPlayerBannerAdsDisabled = run {
            if (!user.subscription.isActive()) {
                if (!book!!.isPurchased()) {
                    book.isFreePeriodActive()
                } else {
                    true
                }
            } else {
                true
            }
        }
        // Both the per-book check and the global bannerAdsEnabled flag must allow banners for the
        // ads timer and bubble to show.
        if (!isPlayerBannerAdsDisabled && SubscriptionUtils.bannerAdsEnabled) {
            // Locks the same monitor as the @Synchronized hideAdsBubble, so showing and hiding the
            // bubble do not interleave.
            synchronized(this) {
                binding?.let { binding ->
                    (binding.controlsBinding.root as ConstraintLayout).setVisibility(View.VISIBLE)
                }
                // The ads info bubble is shown only once
                if (firebaseHelper.remoteConfig.getBoolean("show_ads_info_bubble")) {
                    if (!prefUtils.getBoolean("pref_bubble_shown")) {
                        // Set before the animation starts and stored in preferences at once, so a
                        // second call, even in another session, takes the hide path instead.
                        this.bubbleShown = true
                        prefUtils.setBoolean("pref_bubble_shown", true)
                        val bubble = binding?.let { binding ->
                            binding.freeTimeBubble.container as ConstraintLayout
                        }
                        // Starts transparent at 40% scale, so the 400 ms animation below fades and
                        // grows it to full size.
                        bubble?.let { constraintLayout ->
                            constraintLayout.setAlpha(0f)
                            constraintLayout.setScaleX(0.4f)
                            constraintLayout.setScaleY(0.4f)
                            constraintLayout.setVisibility(View.VISIBLE)
                        }
                        this.handler = Handler(Looper.getMainLooper())
                        bubble?.animate()
                            ?.alpha(1f)
                            ?.scaleX(1f)
                            ?.scaleY(1f)
                            ?.setDuration(400)
                            ?.setListener(BubbleShownListener(this))
                    } else {
                        // The flag is on but the bubble was already shown before, so any visible
                        // bubble is faded out.
                        hideAdsBubble()
                    }
                }
            }
        } else {
            // Banners do not apply, so both the bubble and the whole ads timer panel are hidden.
            hideAdsBubble()
            binding?.let { binding ->
                (binding.controlsBinding.root as ConstraintLayout).hide()
            }
        }

        // The timer and download buttons are drawn at half opacity while banner ads apply and at
        // full opacity otherwise.
        val alpha = if (isPlayerBannerAdsDisabled) 1.0f else 0.5f
        binding?.let { b -> b }?.timerImageButon?.setAlpha(alpha)
        binding?.let { b -> b }?.downloadButton?.setAlpha(alpha)
        if (isPlayerBannerAdsDisabled) {
            binding?.let { binding ->
                binding.adContainer.hide()
            }
            binding?.let { binding ->
                binding.amazonAdContainer.hide()
            }
        } else {
            // updateTimerLabel and onResume read PlayerService.sleepTimerMillis. Zeroing it here hides the
            // timer button whenever banner ads apply.
            PlayerService.sleepTimerMillis = 0L
            updateTimerLabel(0)
            if (SubscriptionUtils.bannerAdsEnabled) {
                binding?.let { binding ->
                    binding.adContainer.show()
                }
                // An AdMob view requests an ad only while its size is still unset, so later calls
                // keep the loaded banner. With no AdMob view, the Yandex view, if present, loads a
                // fresh request on every call. The return below leaves the whole method when there
                // is no activity.
                adView?.let {
                    if (it.getAdSize() == null) {
                        val activity = getActivity() ?: return
                        val adSize = SubscriptionUtils.getAdSize(activity)
                        it.setAdSize(adSize)
                        val adRequest = AdRequestFactory.createAdRequest(trackingUtils)
                        it.loadAd(adRequest)
                    }
                } ?: yandexBannerAdView?.loadAd(AdRequest.Builder().build())
            } else {
                // The global flag has turned banners off, so both ad containers are hidden even
                // though this book does not disable them.
                binding?.let { binding ->
                    binding.adContainer.hide()
                }
                binding?.let { binding ->
                    binding.amazonAdContainer.hide()
                }
            }
        }
    }

    /**
     * The seek bar moves only when animate is true; both labels are always updated.
     */
    fun updateProgress(
        totalDuration: Int,
        currentPosition: Int,
        animate: Boolean,
    ) {
        val remainingTime = totalDuration.minus(currentPosition)
        if (animate) {
            binding?.let { b ->
                b
            }?.progressSeekbar?.setMax(totalDuration)
            binding?.let { b ->
                b
            }?.progressSeekbar?.setProgress(currentPosition)
        }
        var value: Int
        // Both labels are clamped to the range 0 to book.duration. With a duration of 3600 and a
        // position of 4000, the remaining value of -400 shows as 0 and the current value shows as
        // 3600. Without a book the bound is 0, so both labels show 0.
        binding?.let { b ->
            var remainingTimeLabel = b.remainingTimeLabel
            value = remainingTime
            if (value < 0) {
                value = 0
            }
            var duration = book?.duration ?: 0
            if (value > duration) {
                value = duration
            }
            remainingTimeLabel.setText(SubscriptionUtils.formatDuration(value.toLong()))
        }
        binding?.let { b ->
            var currentTimeLabel = b.currentTimeLabel
            value = currentPosition
            if (value < 0) {
                value = 0
            }
            var duration = book?.duration ?: 0
            if (value > duration) {
                value = duration
            }
            currentTimeLabel.setText(SubscriptionUtils.formatDuration(value.toLong()))
        }
    }

    /**
     * timer is in milliseconds. 5,430,000 ms is 5430 s, or 90 minutes, so hour 1 and minute 30
     * show "01:30" as hours and minutes. 125,000 ms shows "02:05" as minutes and seconds. Zero or
     * less clears the text and shows the timer image button instead.
     */
    fun updateTimerLabel(timer: Long) {
        if (timer > 0) {
            val totalSeconds = timer.div(1000)
            val minutes = totalSeconds.div(60)
            val hour = minutes.div(60).toInt()
            val minute = minutes.rem(60).toInt()
            val second = totalSeconds.rem(60).toInt()
            binding?.timerButton?.let { view ->
                val timerText = if (hour > 0) {
                    String.format(
                        Locale.getDefault(),
                        "%02d:%02d",
                        *arrayOf<Any>(hour, minute),
                    )
                } else {
                    String.format(Locale.getDefault(), "%02d:%02d", *arrayOf<Any>(minute, second))
                }
                view.text = timerText
            }
            binding?.let { b ->
                b.timerButton.setVisibility(View.VISIBLE)
            }
            binding?.let { b ->
                b.timerImageButon.setVisibility(View.GONE)
            }
        } else {
            binding?.let { b ->
                b.timerButton.setVisibility(View.GONE)
            }
            binding?.timerButton?.text = null
            binding?.let { b ->
                b.timerImageButon.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Access needs an active subscription or a purchased book; an active free period does not
     * count here. A null logTrigger denies access silently, and any other value opens the purchase
     * dialog with the download-button trigger.
     */
    fun ensureAccess(logTrigger: String?): Boolean {
        val hasAccess = run {
            if (!user.subscription.isActive()) book?.isPurchased() == true else true
        }
        if (!hasAccess) {
            logTrigger?.let {
                showPurchaseDialog(it, AdTrigger.DOWNLOAD_BUTTON)
            }
            return false
        }
        return true
    }

    /**
     * Does nothing while bubbleShown is true or when the bubble is not visible. Otherwise it runs
     * the reverse of the entrance animation and removes any pending hideBubbleRunnable from
     * handler.
     */
    @Synchronized
    fun hideAdsBubble() {
        if (bubbleShown) return

        val bubble =
            binding?.freeTimeBubble?.container as ConstraintLayout?
        bubble?.let { view ->
            if (view.visibility == View.VISIBLE) {
                view.animate()
                    .alpha(0f)
                    .scaleX(0.4f)
                    .scaleY(0.4f)
                    .setDuration(400)
                    .setListener(HideOnAnimationEndListener(view, 0))
                hideBubbleRunnable?.let { handler?.removeCallbacks(it) }
                hideBubbleRunnable = null
            }
        }
    }

    /**
     * The book is taken from the field or from the "book" key of the saved state, and without
     * either the fragment cannot run, so it throws. Each observer runs in lifecycleScope and is
     * cancelled when the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        book = book ?: run {
            val json = savedInstanceState?.getString("book")
            json?.let { Book.fromJson2(it) } ?: throw RuntimeException("Book is missing")
        }

        lifecycleScope.launch { observeIsPlaying() }
        lifecycleScope.launch { observeChapterName() }
        lifecycleScope.launch { observeAdToken() }
        lifecycleScope.launch { observeChapters() }
        lifecycleScope.launch { observeBook() }
        lifecycleScope.launch { observeLoadingState() }
        lifecycleScope.launch { observePlaybackPosition() }
    }

    /**
     * id is updated before every lookup, so when one returns null, id still holds that view's ID
     * for the exception below. Four lookups only check that a view exists and keep no reference.
     * The root must be a ConstraintLayout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_player, container, false)
        // Look up every required child view; the first missing one is reported below
        var id = R.id.ad_container
        run {
            val adContainer = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.ads_timer_layout
            val adsTimerView = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            val controlsBinding = AdsTimerBinding.bind(adsTimerView)
            id = R.id.amazon_ad_container
            val amazonAdContainer = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@run
            id = R.id.back_button
            val backButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.backward_button
            val backwardButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.bookmark_button
            val bookmarkButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.buttons_view
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.chapters_button
            val chaptersButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.controls_view
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.coverContainer
            ViewBindings.findChildViewById<CardView>(view, id) ?: return@run
            id = R.id.cover_view
            val coverView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@run
            id = R.id.current_chapter_label
            val currentChapterLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.current_time_label
            val currentTimeLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.download_button
            val downloadButton = ViewBindings.findChildViewById<LoadingIndicator>(view, id) ?: return@run
            id = R.id.forward_button
            val forwardButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.free_time_bubble
            val bubbleView = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            val freeTimeBubble = BubbleBinding.bind(bubbleView)
            id = R.id.next_chapter_button
            val nextChapterButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.play_toggle_button
            val playToggleButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.previous_chapter_button
            val previousChapterButton = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            id = R.id.progress_seekbar
            val progressSeekbar = ViewBindings.findChildViewById<AccurateSeekBar>(view, id) ?: return@run
            id = R.id.remaining_time_label
            val remainingTimeLabel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.seekbar_container
            ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@run
            id = R.id.separator
            val separator = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            id = R.id.speed_button
            val speedButton = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.timer_button
            val timerButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@run
            id = R.id.timer_image_buton
            val timerImageButon = ViewBindings.findChildViewById<ImageButton>(view, id) ?: return@run
            val root = view as ConstraintLayout
            binding = PlayerViewHolder(
                root,
                adContainer,
                controlsBinding,
                amazonAdContainer,
                backButton,
                backwardButton,
                bookmarkButton,
                chaptersButton,
                coverView,
                currentChapterLabel,
                currentTimeLabel,
                downloadButton,
                forwardButton,
                freeTimeBubble,
                nextChapterButton,
                playToggleButton,
                previousChapterButton,
                progressSeekbar,
                remainingTimeLabel,
                separator,
                speedButton,
                timerButton,
                timerImageButon,
            )
            return root
        }
        // Reached only when the run block returned early, which means a required child view was
        // not found.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Hides the bubble and restores the support action bar, then drops the binding, so later UI
     * calls become no-ops.
     */
    override fun onDestroy() {
        hideAdsBubble()
        (getActivity() as AppCompatActivity?)?.supportActionBar?.show()
        binding = null
        super.onDestroy()
    }

    /**
     * Mirrors the two registrations in onResume, so neither receiver gets broadcasts while the
     * fragment is paused.
     */
    override fun onPause() {
        val broadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(requireContext())
        broadcastManager.unregisterReceiver(profileUpdateReceiver)
        broadcastManager.unregisterReceiver(timerChangeReceiver)
        super.onPause()
    }

    /**
     * The timer label is drawn from the service's value first; updateAdsVisibility may then zero
     * that value and redraw the label when banner ads apply. The receivers are registered last.
     */
    override fun onResume() {
        super.onResume()

        updateTimerLabel(PlayerService.sleepTimerMillis)
        updateAdsVisibility()
        updateAdsInfo()

        val broadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(requireContext())
        val filter = IntentFilter().apply {
            addAction("user.profile_updated")
            addAction("fsc")
        }
        broadcastManager.registerReceiver(profileUpdateReceiver, filter)

        broadcastManager.registerReceiver(timerChangeReceiver, IntentFilter("playerTimerChanged"))
    }

    /**
     * Only the book JSON and startPlayback are stored; a null book leaves out the "book" key, and
     * onCreate then throws on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        book?.let { b ->
            outState.putString("book", b.toJson2())
        }
        outState.putBoolean("startPlayback", startPlayback)
        super.onSaveInstanceState(outState)
    }

    /**
     * Attaches the touch and hover listeners, then builds the banner view of the chosen provider
     * and adds it to adContainer. The Yandex banner size uses the activity when there is one and
     * the banner view's context otherwise.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnTouchListener(PlayerSwipeListener(this))
        view.setOnHoverListener(HoverEventForwarder())

        when (adsProvidersManager.selectProvider()) {
            AdProvider.ADMOB -> {
                val adView = AdView(view.context)
                adView.setAdUnitId(getString(R.string.player_banner_id))
                adView.setAdListener(BannerAdListener(this, adView, 1))
                this.adView = adView
                binding?.adContainer?.addView(adView)
            }
            AdProvider.YANDEX -> {
                val yandexBannerAdView = BannerAdView(view.context)
                val adUnitId = getString(R.string.yandex_player_banner_id)
                yandexBannerAdView.setAdUnitId(adUnitId)
                val activity = getActivity() ?: yandexBannerAdView.getContext()
                val bannerSize = SubscriptionUtils.getBannerSize(activity, false)
                yandexBannerAdView.setAdSize(bannerSize)
                yandexBannerAdView.setBannerAdEventListener(BannerEventListener(this, adUnitId, yandexBannerAdView, 20))
                this.yandexBannerAdView = yandexBannerAdView
                binding?.adContainer?.addView(yandexBannerAdView)
            }
            AdProvider.CUSTOM -> {}
        }

        // Every PlayerClickListener gets the fragment and a distinct number; the numbers 0 to 14
        // are each used once in this method.
        binding?.backButton?.setOnClickListener(PlayerClickListener(this, 14))
        binding?.let { b ->
            (b.freeTimeBubble.container as ConstraintLayout).setOnClickListener(PlayerClickListener(this, 0))
        }
        binding?.let { b ->
            (b.controlsBinding.addTimeButton as TextView).setOnClickListener(PlayerClickListener(this, 1))
        }
        binding?.chaptersButton?.setOnClickListener(PlayerClickListener(this, 2))
        binding?.previousChapterButton?.setOnClickListener(PlayerClickListener(this, 3))
        binding?.nextChapterButton?.setOnClickListener(PlayerClickListener(this, 4))
        binding?.backwardButton?.setOnClickListener(PlayerClickListener(this, 5))
        binding?.forwardButton?.setOnClickListener(PlayerClickListener(this, 6))
        binding?.speedButton?.setOnClickListener(PlayerClickListener(this, 7))

        // The fraction picks the speed format. 2.0 has fraction 0 and uses fract_0, 1.5 has
        // exactly 0.5 and uses fract_1, and 1.25 uses fract_2.
        val playbackSpeed = prefUtils.getSpeed()
        val fraction = playbackSpeed - playbackSpeed.toInt()
        val speedMetricId =
            if (fraction <= 0f) {
                R.string.player_speed_fract_0
            } else if (fraction == 0.5f) {
                R.string.player_speed_fract_1
            } else {
                R.string.player_speed_fract_2
            }
        binding?.speedButton?.setText(getString(speedMetricId, playbackSpeed))
        binding?.downloadButton?.setOnClickListener(PlayerClickListener(this, 8))
        binding?.progressSeekbar?.setOnSeekBarChangeListener(ProgressSeekListener(this))
        binding?.playToggleButton?.setOnClickListener(PlayerClickListener(this, 9))
        binding?.timerImageButon?.setOnClickListener(PlayerClickListener(this, 10))
        binding?.timerButton?.setOnClickListener(PlayerClickListener(this, 11))
        binding?.bookmarkButton?.setOnClickListener(PlayerClickListener(this, 12))

        // A cover file on disk is shown first. When the network is up, the remote small square
        // image is then loaded into the same view; Picasso replaces an earlier request for that
        // target, so the remote image wins.
        val b = book!!
        val activity = requireActivity()
        val coverFile = b.getCoverFile(activity, booksManager, prefUtils)
        if (coverFile.exists()) {
            val loader = Picasso.get().load(coverFile).fit().centerCrop()
            loader.into(binding!!.coverView)
        }

        if (networkHelper.refreshConnectivity(false)) {
            val images = book!!.getImages()
            val imageType = ImageType.SmallSquare
            val image = ImageSelector.findImage(images, imageType)
            if (image != null) {
                Picasso.get().load(image.url)
                    .fit()
                    .centerCrop()
                    .into(binding!!.coverView)
            }
        }

        binding?.coverView?.setOnClickListener(PlayerClickListener(this, 13))

        // Opening a book other than the current one clears the sleep timer before the label below
        // is drawn.
        if (book != currentBookHelper.getCurrentBook()) {
            PlayerService.sleepTimerMillis = 0L
        }
        // The second argument is true when the book is not available to this user, which sends
        // playBook through its ignoreOpenAds branch.
        playBook(
            startPlayback,
            !book!!.isAvailableFor(user, configHelper),
        )
        // Sets the download button's state from the book and its progress from the stored value
        // for this book's id.
        val progress = book!!.getDownloadState(view.getContext(), booksManager, prefUtils)
        binding?.downloadButton?.setState(progress)
        binding?.let { b ->
            b.downloadButton
        }?.setProgress(
            booksManager.getStoredProgress(book!!.getId()),
        )
        updateTimerLabel(PlayerService.sleepTimerMillis)
        updateChaptersVisibility(viewModel.chaptersList)
        prefUtils.setBoolean("pref_opened_player", true)

        // Launched on the view model's scope and dispatcher, so it is not tied to the fragment's
        // lifecycle. The second coroutine runs only when the book is available or its free period
        // is active.
        viewModel.viewModelScope.launch(viewModel.dispatcher, block = PlaybackCoroutine(viewModel, null, 23))

        if (book!!.isAvailableFor(user, configHelper) || book!!.isFreePeriodActive()) {
            viewModel.viewModelScope.launch(viewModel.dispatcher, block = PlaybackCoroutine(viewModel, null, 11))
        }
    }

    /**
     * Opens the timer only with subscription or purchase access. It passes the chapter index, the
     * chapters when they are loaded, the view model's progress index, the book duration and the
     * saved speed.
     */
    fun openTimer() {
        if (ensureAccess("Timer button click")) {
            val activity = getActivity() ?: return
            val i = Intent(activity, TimerActivity::class.java).apply {
                putExtra("chapter_index", this@PlayerFragment.chapterIndex)
                viewModel.chaptersList?.let {
                    putExtra("chapters", it.toJson3())
                }
                putExtra("position", viewModel.progressIndex)
                putExtra("duration", book!!.duration)
                putExtra("speed", prefUtils.getSpeed())
            }
            startActivity(i)
        }
    }

    /**
     * Without an activity, nothing is saved or sent. Otherwise the speed is persisted, the label
     * is redrawn with the same fraction rule as onViewCreated, and the service is told through a
     * "player.speed" broadcast.
     */
    fun setPlaybackSpeed(speed: Float) {
        val activity = getActivity() ?: return
        prefUtils.setFloat(floatPreferencesKey("pref_speed"), speed)

        val fraction = speed - speed.toInt()
        val stringResId =
            if (fraction <= 0f) {
                R.string.player_speed_fract_0
            } else if (fraction == 0.5f) {
                R.string.player_speed_fract_1
            } else {
                R.string.player_speed_fract_2
            }

        binding?.run { speedButton.text = getString(stringResId, speed) }
        val i =
            Intent("player.command").apply {
                putExtra("player.command", "player.speed")
                putExtra("speed", speed)
            }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(i)
    }

    /**
     * createDialog may return null, and then nothing is shown. Showing a dialog fragment after the
     * state is saved throws IllegalStateException, which is caught here and ends the call.
     */
    fun showPurchaseDialog(
        logTrigger: String,
        adTrigger: AdTrigger,
    ) {
        try {
            purchaseDialogsHelper
                .createDialog(
                    adTrigger,
                    logTrigger,
                    user,
                    inAppHelper.getActiveSubscription() != null,
                    book,
                    null,
                )?.apply { show(this@PlayerFragment.childFragmentManager, getTag()) }
        } catch (_: IllegalStateException) {
            return
        }
    }

    /**
     * The new position is the stored progress plus seconds, so 120 with a skip of -15 records 105.
     * The labels are updated without moving the seek bar, and the service gets a "player.skip"
     * broadcast with the seconds as a Long.
     */
    fun skipSeconds(seconds: Int) {
        val context = getContext() ?: return
        val book = book ?: return

        val currentProgress = booksManager.getPageProgress(book.getId())
        val newProgress = currentProgress + seconds

        booksManager.recordProgress(book.getId(), newProgress, System.currentTimeMillis(), true)

        updateProgress(book.duration, newProgress, false)

        val intent =
            Intent("player.command").apply {
                putExtra("player.command", "player.skip")
                putExtra("seconds", seconds.toLong())
            }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun playBook(
        ignoreObserver: Boolean,
        ignoreOpenAds: Boolean,
    ) {
        val hasSubscription = user.subscription.isActive()
        val isPurchased = book!!.isPurchased()
        val isFreePeriodActive = book!!.isFreePeriodActive()
        // Every non-subscriber reaches this call, whichever branch follows.
        if (!hasSubscription) {
            adsManager.showInterstitial(FabPlacement.APP_SCREEN, false) // loads one ahead
        }
        // Only a user with none of purchase, active subscription, free period, site account or ad
        // token reaches the opening-ads path. This path returns before any dialog or service start;
        // once it has the token, its collector calls this again and playback starts.
        if (!isPurchased && !hasSubscription && !isFreePeriodActive && !user.isSiteAccount() && user.adToken.isNullOrEmpty()) {
            SubscriptionUtils.bannerAdsEnabled = true
            val activity = getActivity() as MainActivity?
            activity?.getPlayerLayout()?.visibility = View.VISIBLE
            viewModel.viewModelScope.launch(
                viewModel.dispatcher,
                block = OpenAdsTimerCoroutine(
                    viewModel,
                    ignoreObserver,
                    ignoreOpenAds,
                    null,
                ),
            )
            return
        }

        // An unavailable book with ignoreOpenAds refreshes the ads and calls itself once with
        // ignoreOpenAds false, which cannot enter this branch again.
        if (ignoreOpenAds && !book!!.isAvailableFor(user, configHelper)) {
            viewModel.viewModelScope.launch(viewModel.dispatcher, block = PlaybackCoroutine(viewModel, null, 23))

            updateAdsVisibility()
            playBook(ignoreObserver, false)
            return
        }

        // The rest needs a MainActivity; with none, no dialog is shown and the service is not
        // started.
        val activity = getActivity() as MainActivity? ?: return
        // The flag is cleared before the dialog opens, so it appears once each time bannerAdsShown
        // is set. The dialog cannot be cancelled, so the user must pick a button, and the negative
        // one receives the same two arguments as this call.
        if (firebaseHelper.remoteConfig.getBoolean("classic_dialog_scheme") && SubscriptionUtils.bannerAdsShown) {
            SubscriptionUtils.bannerAdsShown = false
            val getAccessDialog = AlertDialog.Builder(activity).create()
            getAccessDialog.setTitle(getString(R.string.get_full_access_dialog_title))
            val getAccessDialogMessage = getString(R.string.get_full_access_dialog_message)
            getAccessDialog.setMessage(getAccessDialogMessage)
            getAccessDialog.setCancelable(false)

            val getAccessPositiveButton = getString(R.string.full_access_start_free_button)
            getAccessDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getAccessPositiveButton,
                DialogClickListener(this, activity),
            )

            val getAccessNegativeButton = getString(R.string.not_now)
            getAccessDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getAccessNegativeButton,
                ConfirmClickListener(this, ignoreObserver, ignoreOpenAds),
            )

            getAccessDialog.show()
            return
        }
        // The service starts only when ignoreObserver is true, and not if this book is already the
        // current one and playing.
        if (ignoreObserver) {
            if (book == currentBookHelper.getCurrentBook() && PlayerService.isPlaying()) {
                return
            }
            startPlayerService()
        }
    }

    /**
     * The "get full access" dialog's subscription screen has closed: playback goes on as after "not
     * now", with whatever access the user has now.
     */
    fun onSubscriptionScreenClosed(activity: MainActivity) {
        // ignoreObserver is true, so the service may start; ignoreOpenAds is false, so the
        // unavailable-book branch is skipped.
        if (activity.isFinishing) return
        playBook(true, false)
    }
}
