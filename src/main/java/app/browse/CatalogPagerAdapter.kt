package app.browse

import androidx.fragment.app.Fragment
import app.billing.ContentType
import y4.BannerLoader

internal class CatalogPagerAdapter(fragment: Fragment) : BannerLoader(fragment) {
    override fun createFragment(position: Int): Fragment =
        when (position) {
            0 -> {
                CatalogFragment.newInstance(ContentType.AUDIOBOOKS)
            }

            1 -> {
                CatalogFragment.newInstance(ContentType.EBOOKS)
            }

            else -> {
                throw RuntimeException("Unsupported product type")
            }
        }

    /**
     * Must equal the number of handled positions, 0 and 1. Any other position throws.
     */
    override fun getItemCount(): Int = 2
}
