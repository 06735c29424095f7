package app.callbacks

import app.ads.AdProvider
import app.ads.FullScreenAdManager
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * AdMob's reward callback of a FullScreenAdManager (kind 11): the reward reaches the manager's
 * listener as progress, as Yandex's onRewarded does.
 */
class FavoritePageListener(private val kind: Int, private val target: Any) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(reward: RewardItem) {
        val manager = target as FullScreenAdManager
        manager.listener?.onAdProgress(AdProvider.ADMOB, reward.amount)
    }
}
