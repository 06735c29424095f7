/*
 * Supplies the two pages of a ViewPager2 hosted by a ContentsFragment. Each page fragment is built
 * from that fragment's book, and the first page also gets its chapters and current index.
 */
package app.chapters

import androidx.fragment.app.Fragment
import com.zenvivex.mirelia.ui.player.ContentsFragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PlayerPagerAdapter(
    val activity: ContentsFragment
) : FragmentStateAdapter(activity) {

    /**
     * Must match the cases in createFragment: index 0 is ChaptersListFragment, 1 is ChaptersFragment, anything
     * else throws.
     */
    override fun getItemCount(): Int = 2

    override fun createFragment(i: Int): Fragment {
        return when (i) {
            0 -> ChaptersListFragment().apply {
                // The !! throws if the ContentsFragment's book is still null when this page is
                // created.
                book = this@PlayerPagerAdapter.activity.book!!
                chaptersResponse = this@PlayerPagerAdapter.activity.chapters
                currentChapterIndex = this@PlayerPagerAdapter.activity.index
            }
            1 -> ChaptersFragment().apply {
                book = this@PlayerPagerAdapter.activity.book!!
            }
            else -> throw RuntimeException("Unsupported type")
        }
    }
}
