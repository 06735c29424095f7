/*
 * Shows a countdown before the current book resumes, with a progress bar that fills over seven
 * seconds in 100 ms ticks. When the countdown ends, or the play button is pressed, the dialog
 * closes and, for audiobooks only, sends a play intent to PlayerService. The watch-ads button
 * stops the countdown and starts a rewarded ad instead. When that ad closes, a fresh copy of this
 * dialog is shown, up to a per-session limit. A shared flag, set false between saving state and
 * the next resume and after dismissal, decides whether the private dismiss helper may close the
 * dialog.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DialogResumePlaybackOverlayBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.infrastructure.utils.AddFreeTimeButtonCounterHelper
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * A dialog shown before playback of the current book resumes.
 *
 * The dialog:
 * - Shows a progress bar while the countdown to playback runs
 * - Has a play button that starts playback immediately
 * - Provides an option to watch ads for free listening time
 * - Starts playback of an audiobook when the timer expires or the play button is pressed
 */

@AndroidEntryPoint
class ResumePlaybackOverlayDialog : Hilt_ResumePlaybackOverlayDialog() {
    @Inject
    lateinit var currentBookHelper: CurrentBookHelper

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var addFreeTimeButtonCounterHelper: AddFreeTimeButtonCounterHelper

    /**
     * Created in onCreateView and set to null by cancelTimer, so cancelling twice or before
     * creation does nothing.
     */
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Reset to true in onResume, and set false in onSaveInstanceState, onDismiss and onCancel.
     */
    private var mAllowDismiss = true
    private var binding: DialogResumePlaybackOverlayBinding? = null
    /**
     * Set by the caller before showing. Null falls back to the PLAYER ad type, and the value is
     * copied into any re-shown dialog.
     */
    var rewardedAdsType: AdsManager.RewardedAdType? = null

    companion object {
        private const val PLAYBACK_START_TIMEOUT_MS = 7000L

        @JvmField
        val TAG: String = ResumePlaybackOverlayDialog::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.WatchAdsDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogResumePlaybackOverlayBinding.inflate(layoutInflater)

        // in case of EBooks "Continue Listening" should be changed to "Continue Reading"
        val currentBook = currentBookHelper.getCurrentBook()
        // Only EBOOKS gets the reading label; any other type, or no current book, gets the
        // listening label.
        if (currentBook?.productType == ProductType.EBOOKS) {
            binding?.playButton?.setText(R.string.continue_reading)
        } else {
            binding?.playButton?.setText(R.string.continue_listening)
        }

        // Dividing by 60 truncates to whole minutes. For example, getFreeTimeLeft() of 90 gives
        // 690, which becomes 11 minutes in the plural string.
        val remainingTime = 600 + adsManager.getFreeTimeLeft()
        val minutes = (remainingTime / 60)
        val minute = resources.getQuantityString(R.plurals.minutes, minutes, minutes)
        val watchAdsLabel = getString(R.string.to_remove_ads_for, minute)
        // The formatted string carries HTML markup, so it is parsed rather than shown as raw text.
        binding?.removeAdsLabel?.text = HtmlCompat.fromHtml(watchAdsLabel, HtmlCompat.FROM_HTML_MODE_LEGACY)

        binding?.playbackStartProgress?.progress = 0

        binding?.progressBarContainer?.apply {
            // Clips the child progress bar to the container's outline, so it follows the
            // container's background shape.
            clipToOutline = true
        }

        mCountDownTimer =
            object : CountDownTimer(PLAYBACK_START_TIMEOUT_MS, 100) {
                override fun onTick(millisRemaining: Long) {
                    // Elapsed time as a percentage of the timeout. At 3500 ms remaining this gives
                    // 100 × 3500 / 7000 = 50.
                    val percent =
                        100.0f * (PLAYBACK_START_TIMEOUT_MS - millisRemaining) / PLAYBACK_START_TIMEOUT_MS
                    binding?.playbackStartProgress?.progress = percent.toInt()
                }

                // Not cleared here; onDismiss cancels and clears the timer once the dialog closes.
                override fun onFinish() {
                    // Start playing the current book after countdown
                    dismiss(startPlaybackNow = true, showRewardedAd = false)
                }
            }

        // Cancelling first stops a pending onFinish from calling dismiss and starting playback a
        // second time.
        binding?.playButton?.setOnClickListener {
            cancelTimer()
            dismiss(startPlaybackNow = true, showRewardedAd = false)
        }

        binding?.watchAdsButton?.setOnClickListener {
            cancelTimer()
            dismiss(startPlaybackNow = false, showRewardedAd = true)
        }

        // Start the countdown
        mCountDownTimer?.start()

        // Safe to force, because binding was assigned at the top of this method.
        return binding!!.root
    }

    /**
     * Set before super so that no dismiss is attempted once state has been saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mAllowDismiss = false
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // State may change again once resumed, so dismiss() can close the dialog.
        mAllowDismiss = true
    }

    /**
     * Closing by any path blocks further dismiss attempts and stops the countdown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        mAllowDismiss = false
        cancelTimer()
        super.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface) {
        mAllowDismiss = false
        cancelTimer()
        super.onCancel(dialog)
    }

    /**
     * Tick callbacks reach views through safe calls, so clearing binding here leaves any late tick
     * with nothing to update.
     */
    override fun onDestroy() {
        cancelTimer()
        binding = null
        super.onDestroy()
    }

    private fun cancelTimer() {
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }

    /**
     * Closes the dialog only when allowed and the host activity exists and is not finishing. A
     * null activity fails the check and skips closing. When startPlaybackNow is true, the method
     * returns before the ad branch; only audiobooks start playing, and e-books or a missing book
     * just close.
     */
    private fun dismiss(
        startPlaybackNow: Boolean,
        showRewardedAd: Boolean,
    ) {
        if (mAllowDismiss && activity?.isFinishing == false) {
            dismissAllowingStateLoss()
        }

        if (startPlaybackNow) {
            val currentBook = currentBookHelper.getCurrentBook()
            if (currentBook?.productType == ProductType.AUDIOBOOKS) {
                startPlayback()
            }
            return
        }

        if (showRewardedAd) {
            adsManager.startRewardedAd(
                type = rewardedAdsType ?: AdsManager.RewardedAdType.PLAYER,
                listener =
                    object : AdsManager.RewardListener {
                        // Counts 0 to 5 re-show the dialog and increment the count. At 6 the count
                        // resets to 0 and nothing is shown. For example, a count of 5 re-shows and
                        // becomes 6, and the next close resets it.
                        override fun onRewardClosed() {
                            // show this dialog again if it was not already shown max times
                            if (AdsManager.sessionAdCount < 6) {
                                // With no current activity it returns without changing the count.
                                val activity = MireliaApplication.getCurrentActivity() ?: return
                                AdsManager.sessionAdCount++
                                val dialog =
                                    ResumePlaybackOverlayDialog().apply {
                                        rewardedAdsType = this@ResumePlaybackOverlayDialog.rewardedAdsType
                                        adsManager = this@ResumePlaybackOverlayDialog.adsManager
                                    }
                                // A failed show is ignored, and the count stays incremented.
                                try {
                                    dialog.show(activity.supportFragmentManager, TAG)
                                } catch (e: Throwable) {
                                    // nothing we can do
                                }
                            } else {
                                AdsManager.sessionAdCount = 0
                            }
                        }
                    },
            )
            // Runs right after the ad is requested, whatever the ad's outcome.
            val counterState = addFreeTimeButtonCounterHelper.getCounterState()
            addFreeTimeButtonCounterHelper.updateCounterState(counterState)
        }
    }

    /**
     * Returns silently if the fragment has no context or there is no current book. Otherwise it
     * passes the book as the "book" extra with the "player.play" action.
     */
    private fun startPlayback() {
        val ctx = context ?: return
        val bookToPlay = currentBookHelper.getCurrentBook() ?: return

        val intent = Intent(ctx, PlayerService::class.java)
        intent.action = "player.play"
        intent.putExtra("book", bookToPlay.toExtra())
        ctx.startService(intent)
    }
}
