/*
 * Supplies the pager's three pages, each a new NoteworthyFragment set to one ContentType by
 * position: 0 any, 1 audiobooks, 2 ebooks.
 */
package app.noteworthy

import androidx.fragment.app.Fragment
import app.billing.ContentType
import androidx.viewpager2.adapter.FragmentStateAdapter

class ProductPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 3
    override fun createFragment(position: Int): Fragment {
        // Positions outside 0 to 2 throw, but a count of 3 never asks for them.
        val contentType = when (position) {
            0 -> ContentType.ANY
            1 -> ContentType.AUDIOBOOKS
            2 -> ContentType.EBOOKS
            else -> throw RuntimeException("Unsupported product type")
        }
        return NoteworthyFragment().also {
            it.contentType = contentType
        }
    }
}
