/*
 * Connects reader ad rewards to the main activity. A reward counts as pending unless the ads flag
 * is on and Yandex is the active provider. Closing a reward hides the loading layout.
 */
package com.zenvivex.mirelia.ui.reader

import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.ui.MainActivity

class AdsListener internal constructor(
   private val activity: MainActivity,
   private val fragment: ReaderFragment,
) : AdsManager.RewardListener {

   override fun isRewardPending(): Boolean {
      return !fragment.firebaseHelper.isAdsFlagEnabled() ||
         fragment.adsProvidersManager.activeProvider() != AdsProvidersManager.AdsProvider.YANDEX
   }

   override fun onRewardClosed() {
      activity.hideAdsLoadingLayout()
   }
}
