/*
 * Handles taps inside the rewarded video dialog, and the mode given at construction picks the
 * behaviour: mode 0 treats the tap as a click on a custom ad, and any other mode treats it as an
 * attempt to leave playback. Both branches read and change the dialog's shared player and
 * countdown timer, and they stop both before showing anything else, so playback and the countdown
 * don't keep running behind a popup. The custom-ad branch reports the click to the ad manager's
 * listener and then opens a purchase dialog. The other branch either ends playback, when the
 * reward was already granted, or asks the user to resume or skip.
 */
package app.ads

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.billing.AdTrigger
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R

class AdClickHandler(
    val dialog: RewardedVideoDialog,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // The label passed to the purchase dialog separates video from image custom ads by
                // the dialog's isVideo flag.
                val adClickType = if (dialog.isVideo) {
                    "Custom ads (video)"
                } else {
                    "Custom ads (image)"
                }

                val player = dialog.player
                // The empty catch keeps a player in an invalid state from aborting the rest of the
                // click handling.
                try {
                    if (player?.isPlaying == true) {
                        player.pause()
                    }
                } catch (ex: IllegalStateException) {
                }

                dialog.countDownTimer?.cancel()
                dialog.countDownTimer = null

                val holder = dialog.adHolder
                val callback = holder?.manager?.listener
                callback?.onAdClicked(AdProvider.CUSTOM)

                val currentActivity = MireliaApplication.getMainActivity()
                if (currentActivity != null) {
                    val helper = dialog.helper

                    val trigger = AdTrigger.PLAY_BUTTON
                    val user = dialog.user

                    val inHelper = dialog.inAppHelper
                    val subscr = inHelper.getActiveSubscription()
                    // Any active subscription counts as premium.
                    val isPremium = subscr != null
                    val book = dialog.book

                    val purchaseDialog = helper.createDialog(
                        trigger,
                        adClickType,
                        user,
                        isPremium,
                        book,
                        null
                    )

                    if (purchaseDialog != null) {
                        val fm = dialog.childFragmentManager
                        val tag = purchaseDialog.tag
                        purchaseDialog.show(fm, tag)
                    }
                }
            }
            else -> {
                // Once the reward is granted, the tap ends playback with no confirmation.
                if (dialog.rewardGiven) {
                    dialog.stopRewardPlayback()
                } else {
                    val currentActivity = MireliaApplication.getMainActivity()
                    if (currentActivity != null) {
                        val player = dialog.player
                        try {
                            if (player?.isPlaying == true) {
                                player.pause()
                            }
                        } catch (ex: IllegalStateException) {
                        }

                        dialog.countDownTimer?.cancel()
                        dialog.countDownTimer = null

                        val builder = AlertDialog.Builder(currentActivity)
                        builder.setTitle(R.string.ads_not_finished_title)
                        builder.setMessage(currentActivity.getText(R.string.ads_not_finished_message))
                        // The prompt is not cancelable, so leaving it takes one of the two buttons
                        // below.
                        builder.setCancelable(false)

                        val resumeListener = PlayerDialogClickListener(dialog, 0)
                        builder.setPositiveButton(R.string.resume, resumeListener)

                        val skipListener = PlayerDialogClickListener(dialog, 1)
                        builder.setNegativeButton(R.string.skip, skipListener)

                        builder.show()
                    }
                }
            }
        }
    }
}
