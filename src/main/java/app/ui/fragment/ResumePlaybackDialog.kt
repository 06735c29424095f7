/*
 * Shows an overlay offering either to continue the current book or to watch a rewarded ad, and
 * starts a countdown timer as soon as the view is built. Both buttons go through resumePlayback.
 * It dismisses the dialog only while shouldResume is true, then either sends a play intent to
 * PlayerService for audiobooks or hands an ad to AdsController. The lifecycle callbacks keep
 * shouldResume in step: onResume sets it, while dismiss, cancel and state saving clear it, and
 * every exit path cancels the timer.
 */
package app.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ads.AdsController
import app.ads.PlayerMode
import app.billing.ContentType
import app.billing.SyncCoordinator
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DialogResumePlaybackOverlayBinding
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import dagger.hilt.android.AndroidEntryPoint
import android.text.Html as HtmlText
import javax.inject.Inject

@AndroidEntryPoint
class ResumePlaybackDialog : HiltBaseFragmentD() {
    /**
     * Set in onCreateView and cleared in onDestroy, so it is null before the view exists and after
     * destruction.
     */
    var binding: DialogResumePlaybackOverlayBinding? = null
    private var countDownTimer: ProgressCountdownTimer? = null
    /**
     * Gates the dismiss in resumePlayback and is true from onResume until the next dismiss, cancel
     * or state save.
     */
    private var shouldResume = true

    /**
     * When null, the ad is registered under PlayerMode.PLAYER.
     */
    var playerSource: PlayerMode? = null

    @Inject lateinit var addFreeTimeButtonCounterHelper: SyncCoordinator
    @Inject lateinit var currentBookHelper: CurrentBookHelper
    @Inject lateinit var adsManager: AdsController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogTheme(R.style.WatchAdsDialog)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogResumePlaybackOverlayBinding.inflate(layoutInflater)

        val book = currentBookHelper.getCurrentlyPlayingBook()
        // A null book falls to the else branch, so the button shows the continue_listening text.
        if (book?.catalogType == ContentType.EBOOKS) {
            binding?.playButton?.setText(R.string.continue_reading)
        } else {
            binding?.playButton?.setText(R.string.continue_listening)
        }

        // Integer division truncates: a reward of 300 seconds gives (300 + 600) / 60 = 15 minutes,
        // and 330 seconds also gives 15.
        val removeAdsTimeMinutes = (adsManager.getRewardSeconds() + 600) / 60
        binding?.removeAdsLabel?.text = HtmlText.fromHtml(
            getString(
                R.string.to_remove_ads_for,
                resources.getQuantityString(R.plurals.minutes, removeAdsTimeMinutes, removeAdsTimeMinutes)
            )
        )

        binding?.playbackStartProgress?.progress = 0
        binding?.progressBarContainer?.clipToOutline = true

        countDownTimer = ProgressCountdownTimer(this)

        binding?.playButton?.setOnClickListener { resumePlayback(true, false) }
        binding?.watchAdsButton?.setOnClickListener { resumePlayback(false, true) }

        countDownTimer?.start()

        // Non-null here because binding was assigned at the start of this method.
        return binding!!.root
    }

    override fun onDestroy() {
        cancelTimer()
        binding = null
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cleared so that a resumePlayback call after dismissal does not try to dismiss again.
        shouldResume = false
        cancelTimer()
        super.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface) {
        shouldResume = false
        cancelTimer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // After state is saved, resumePlayback no longer calls dismissDialog until the dialog resumes.
        shouldResume = false
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        shouldResume = true
    }

    fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    // Closes the dialog, then either restarts the current audiobook or shows a rewarded ad
    fun resumePlayback(playBook: Boolean, watchAd: Boolean) {
        // A null activity makes the comparison false, so a detached dialog is not dismissed.
        if (shouldResume && activity?.isFinishing == false) {
            dismissDialog(true, false)
        }
        if (playBook) {
            // Only audiobooks are started; for any other type, or no book, pressing play does
            // nothing beyond the dismiss above.
            if (currentBookHelper.getCurrentlyPlayingBook()?.catalogType == ContentType.AUDIOBOOKS) {
                context?.let {
                    val book = currentBookHelper.getCurrentlyPlayingBook()
                    if (book != null) {
                        val playIntent = Intent(it, PlayerService::class.java)
                        playIntent.action = "player.play"
                        playIntent.putExtra("book", book.toJson2())
                        it.startService(playIntent)
                    }
                }
            }
        } else if (watchAd) {
            adsManager.setPendingAd(playerSource ?: PlayerMode.PLAYER, AdDisplayTask(this))
            // The counter is read and passed straight back to syncCounter each time the ad button
            // is used.
            val addFreeTimeButtonV = addFreeTimeButtonCounterHelper.getCounter()
            addFreeTimeButtonCounterHelper.syncCounter(addFreeTimeButtonV)
        }
    }

    /**
     * Called from onCreate, before the dialog is created, so the WatchAdsDialog style takes
     * effect.
     */
    fun setDialogTheme(theme: Int) = setStyle(STYLE_NORMAL, theme)

    /**
     * resumePlayback passes true, so dismissAllowingStateLoss is used.
     */
    fun dismissDialog(allowStateLoss: Boolean, fromOnDismiss: Boolean) =
        if (allowStateLoss) dismissAllowingStateLoss() else dismiss()

    /**
     * Despite the name, this only shows the dialog with the given manager and tag.
     */
    fun loadAd(manager: androidx.fragment.app.FragmentManager, tag: String) = show(manager, tag)

    companion object {
        val TAG = ResumePlaybackDialog::class.java.simpleName
    }
}
