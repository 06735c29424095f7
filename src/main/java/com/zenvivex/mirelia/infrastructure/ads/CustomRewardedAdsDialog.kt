/*
 * Shows a full-screen ad that cannot be cancelled, either a bundled video or a still image, and
 * counts it down with RewardCountDownTimer, which writes millisLeft back and calls updateProgress
 * on each tick. The reward is granted once when at most six seconds remain, and back or outside
 * taps dismiss the dialog only after the countdown or the video completes. Tapping subscribe
 * pauses the ad and opens a purchase dialog. Two broadcast receivers close the ad when a purchase
 * starts or resume it when one is cancelled. Closing before the reward asks the user to resume or
 * skip.
 */
package com.zenvivex.mirelia.infrastructure.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DialogCustomAdsBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.utils.PurchaseDialogsHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@AndroidEntryPoint
class CustomRewardedAdsDialog : DialogFragment(), MediaPlayer.OnCompletionListener {

  @Inject
  lateinit var user: User

  @Inject
  lateinit var purchaseDialogsHelper: PurchaseDialogsHelper

  private var binding: DialogCustomAdsBinding? = null

  private var book: Book? = null
  private var resourceId: Int = 0
  private var isVideo: Boolean = false

  private var listener: AdsListener? = null

  /**
   * Stays 0 until the first tick, so the prepared-video callback starts a fresh countdown in that
   * case; it is not written to the saved state.
   */
  internal var millisLeft: Long = 0
  private var totalMillis: Long = 0

  /**
   * Makes onRewardReceived fire at most once, and lets requestDismiss skip the confirmation.
   */
  private var rewardReceived: Boolean = false
  private var mediaPlayer: MediaPlayer? = null

  private var countDownTimer: CountDownTimer? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    // Saved state wins over arguments; both hold the same keys because onSaveInstanceState reuses
    // createArguments.
    val args = savedInstanceState ?: arguments ?: throw IllegalArgumentException("args == null")
    resourceId = args.getInt(RESOURCE_ID)
    isVideo = args.getBoolean(IS_VIDEO)
    val bookJson = args.getString(BOOK)
    book = if (bookJson != null) Book.fromString(bookJson) else null
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
    binding = DialogCustomAdsBinding.inflate(inflater, container, false)

    binding?.run {
      subscribeButton?.setOnClickListener {
        onAdsClick(if (isVideo) "Custom ads (video)" else "Custom ads (image)")
      }
      closeButton?.setOnClickListener {
        requestDismiss()
      }
    }

    isCancelable = false

    if (isVideo) {
      binding?.videoView?.let { videoView ->
        videoView.visibility = View.VISIBLE
        videoView.keepScreenOn = true
        videoView.setOnCompletionListener(this)
        // Builds an android.resource URI from the package name and the raw resource id.
        videoView.setVideoPath("android.resource://${videoView.context.packageName}/${resourceId}")
        videoView.setOnPreparedListener {
          mediaPlayer = it
          totalMillis = videoView.duration.toLong()
          // A countdown already ran, so seek to the elapsed position, e.g. a 30000 ms video with
          // 12000 left seeks to 18000; this branch starts neither the timer nor playback.
          if (millisLeft > 0) {
            videoView.seekTo((totalMillis - millisLeft).toInt())
          } else {
            // Truncated to whole seconds: a 15700 ms video gets a 15 s timer, while progress is
            // still measured against 15700.
            val seconds = totalMillis / 1000
            setupTimer(seconds)
            videoView.start()
          }
        }
        videoView.requestFocus()
      }
    } else {
      binding?.imageView?.let { imageView ->
        imageView.setImageResource(resourceId)
        imageView.visibility = View.VISIBLE
        imageView.requestFocus()
      }
      // totalMillis must be set before setupTimer, because updateProgress divides by it.
      totalMillis = TimeUnit.SECONDS.toMillis(DURATION_SECONDS.toLong())
      setupTimer(DURATION_SECONDS.toLong())
    }
    binding?.run {
      subsTitleLabel?.setText(R.string.audiobooks_subscription)
      subsPriceLabel?.visibility = View.INVISIBLE
    }

    listener?.onDialogShown()

    return binding?.root
  }

  override fun onDestroyView() {
    // Stops ticks from reaching a view that is being destroyed.
    countDownTimer?.cancel()
    countDownTimer = null
    super.onDestroyView()
    binding = null
  }

  override fun onDismiss(dialog: DialogInterface) {
    // Both purchase receivers are unregistered before the listener is told.
    unregisterListeners()
    listener?.onDismissed()
    super.onDismiss(dialog)
  }

  override fun onCompletion(mp: MediaPlayer) {
    completeAds()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putAll(createArguments(resourceId, isVideo, book))
  }

  private fun close() {
    binding?.videoView?.stopPlayback()
    countDownTimer?.cancel()
    dismiss()
  }

  internal fun completeAds() {
    // Reached from the timer finishing or the video completing, whichever comes first.
    isCancelable = true
    binding?.progressBar?.visibility = View.INVISIBLE
    listener?.onAdsCompleted()
  }

  private fun onAdsClick(source: String) {
    pauseAds()
    listener?.onAdsClicked()
    showPurchaseDialog(source)
  }

  private fun pauseAds() {
    try {
      // MediaPlayer throws IllegalStateException in invalid states; it is swallowed so the timer
      // is still cancelled.
      mediaPlayer?.let {
        if (it.isPlaying) {
          it.pause()
        }
      }
    } catch (e: IllegalStateException) { }

    // Dropping the timer freezes millisLeft at its last tick, which resumeAds restarts from.
    countDownTimer?.cancel()
    countDownTimer = null
  }

  private fun receiveReward() {
    if (!rewardReceived) {
      rewardReceived = true
      listener?.onRewardReceived()
    }
  }

  private fun requestDismiss() {
    if (rewardReceived) {
      close()
    } else {
      // Without a current activity the close tap does nothing.
      val activity = MireliaApplication.currentActivity() ?: return
      pauseAds()

      val builder = AlertDialog.Builder(activity).apply {
        setTitle(R.string.ads_not_finished_title)
        setMessage(R.string.ads_not_finished_message)
        setCancelable(false)

        setPositiveButton(R.string.resume) { _, _ ->
          resumeAds()
        }

        setNegativeButton(R.string.skip) { _, _ ->
          close()
        }
      }
      builder.show()
    }
  }

  private fun resumeAds() {
    try {
      mediaPlayer?.let {
        if (!it.isPlaying) {
          it.start()
        }
      }
    } catch (e: IllegalStateException) { }

    // Truncated to whole seconds, e.g. 8700 ms left restarts an 8 s timer, so up to a second is
    // lost per pause.
    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisLeft)
    setupTimer(seconds)
  }

  private fun setupTimer(seconds: Long) {
    val millis = TimeUnit.SECONDS.toMillis(seconds)
    // Refreshes the bar and label at once, before the first tick.
    updateProgress(millis)
    // Cancels any running timer so only one ever ticks.
    countDownTimer?.cancel()
    countDownTimer = RewardCountDownTimer(millis, this)
    countDownTimer?.start()
  }

  private fun showPurchaseDialog(source: String) {
    // The activity is only checked; the dialog is shown on childFragmentManager.
    MireliaApplication.currentActivity() ?: return

    val purchaseDialog = purchaseDialogsHelper.createDialog(
      PurchaseDialogsHelper.PurchaseOrigin.PLAY_BUTTON, source, user, book, null
    )

    purchaseDialog?.show(childFragmentManager, purchaseDialog.fragmentTag)
  }

  private val mPurchaseStartedReceiver: BroadcastReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          close()
        }
      }

  private val mPurchaseCancelledReceiver: BroadcastReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          resumeAds()
        }
      }

  private fun unregisterListeners() {
    context?.let {
      val bm = LocalBroadcastManager.getInstance(it)
      bm.unregisterReceiver(mPurchaseCancelledReceiver)
      bm.unregisterReceiver(mPurchaseStartedReceiver)
    }
  }

  internal fun updateProgress(millisLeft: Long) {
    // Percentage elapsed: totalMillis 15000 with 6000 left gives 60.
    val progress = (((totalMillis - millisLeft).toFloat() / totalMillis) * 100).toInt()
    binding?.progressBar?.progress = progress
    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisLeft).toInt()
    // The reward is granted once no more than the threshold remains
    if (seconds <= CLOSE_BUTTON_APPEARANCE_THRESHOLD_SECONDS) {
      binding?.adsRewardTimeoutLabel?.visibility = View.INVISIBLE
      receiveReward()
    } else {
      // Seconds until the reward: with 10 s left and threshold 6 the label shows 4.
      val secondsLeft = seconds - CLOSE_BUTTON_APPEARANCE_THRESHOLD_SECONDS
      binding?.adsRewardTimeoutLabel?.text = getString(R.string.ads_reward_timeout_format, secondsLeft)
    }
  }

  companion object {

    private val TAG: String = CustomRewardedAdsDialog::class.java.simpleName
    private const val RESOURCE_ID = "resource_id"
    private const val IS_VIDEO = "is_video"
    private const val BOOK = "book"
    private const val DURATION_SECONDS = 15
    private const val CLOSE_BUTTON_APPEARANCE_THRESHOLD_SECONDS = 6

    val tag: String
      get() = TAG

    /**
     * The listener lives only in a field, not in arguments, so a recreated dialog has none.
     */
    fun newInstance(
      book: Book?,
      resourceId: Int,
      isVideo: Boolean,
      listener: AdsListener?
    ): CustomRewardedAdsDialog {
      val fragment = CustomRewardedAdsDialog().apply {
        this.listener = listener
        arguments = createArguments(resourceId, isVideo, book)
      }
      return fragment
    }

    /**
     * Book goes in as JSON only when non-null; onCreate maps the missing key back to null.
     */
    private fun createArguments(resourceId: Int, isVideo: Boolean, book: Book?): Bundle {
      return Bundle().apply {
        putInt(RESOURCE_ID, resourceId)
        putBoolean(IS_VIDEO, isVideo)
        if (book != null) {
          putString(BOOK, book.toJson())
        }
      }
    }
  }
}
