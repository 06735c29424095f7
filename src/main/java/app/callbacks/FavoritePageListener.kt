package app.callbacks

import app.ads.AdProvider
import app.ads.FullScreenAdManager
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zenvivex.mirelia.R

/**
 * AdMob's reward callback of a FullScreenAdManager (kind 11): the reward reaches the manager's
 * listener as progress, as Yandex's onRewarded does. Kind 27 titles the chapters screen's tabs.
 */
class FavoritePageListener(private val kind: Int, private val target: Any) : OnUserEarnedRewardListener,
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onUserEarnedReward(reward: RewardItem) {
        val manager = target as FullScreenAdManager
        manager.listener?.onAdProgress(AdProvider.ADMOB, reward.amount)
    }

    /** Page 0 is the chapters, page 1 the bookmarks, matching PlayerPagerAdapter. */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.setText(if (position == 0) R.string.contents_tab_chapters else R.string.contents_tab_bookmarks)
    }
}
