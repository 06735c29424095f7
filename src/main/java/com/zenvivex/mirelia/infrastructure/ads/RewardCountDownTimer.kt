/*
 * Ticks every 100 ms, pushing remaining time and progress into the dialog; on finish forces
 * progress to zero and completes the ad.
 */
package com.zenvivex.mirelia.infrastructure.ads

import android.os.CountDownTimer

class RewardCountDownTimer(
  private val totalMillis: Long,
  private val dialog: CustomRewardedAdsDialog
) : CountDownTimer(totalMillis, 100) {

  override fun onTick(millisUntilFinished: Long) {
    dialog.millisLeft = millisUntilFinished
    dialog.updateProgress(millisUntilFinished)
  }

  override fun onFinish() {
    dialog.updateProgress(0L)
    dialog.completeAds()
  }
}
