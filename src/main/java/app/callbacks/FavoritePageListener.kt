package app.callbacks

import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zenvivex.mirelia.R

/**
 * Titles of the chapters screen's tabs (kind 27, the only one used): page 0 the chapters, page 1
 * the bookmarks, matching PlayerPagerAdapter.
 */
class FavoritePageListener(val kind: Int, val fragment: Fragment) : TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.setText(if (position == 0) R.string.contents_tab_chapters else R.string.contents_tab_bookmarks)
    }
}
