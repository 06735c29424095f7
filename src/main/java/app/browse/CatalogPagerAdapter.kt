/*
 * Supplies the two catalogue pages to a ViewPager2: position 0 is an audiobooks CatalogFragment
 * and position 1 an ebooks one.
 */
package app.browse

import androidx.fragment.app.Fragment
import app.billing.ContentType
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class CatalogPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment =
        when (position) {
            0 -> {
                CatalogFragment.newInstance(ContentType.AUDIOBOOKS)
            }

            1 -> {
                CatalogFragment.newInstance(ContentType.EBOOKS)
            }

            else -> {
                // Not reached while getItemCount returns 2.
                throw RuntimeException("Unsupported product type")
            }
        }

    override fun getItemCount(): Int = 2
}
