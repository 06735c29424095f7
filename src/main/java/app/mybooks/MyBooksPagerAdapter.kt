/*
 * Supplies the two pages of the My Books pager, and each page is built with the owning fragment's
 * current productType.
 */
package app.mybooks

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MyBooksPagerAdapter(
    val myBooksFragment: MyBooksFragment,
) : FragmentStateAdapter(myBooksFragment) {

    override fun getItemCount(): Int = 2

    /**
     * The type is copied once, at creation, and positions past 1 throw.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> RemoteBooksFragment().apply {
                productType = myBooksFragment.productType
            }
            1 -> ProductListFragment().apply {
                productType = myBooksFragment.productType
            }
            else -> throw RuntimeException("Unsupported my books section")
        }
    }
}
