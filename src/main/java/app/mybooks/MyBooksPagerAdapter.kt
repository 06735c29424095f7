package app.mybooks

import androidx.fragment.app.Fragment
import app.adapters.BannerLoader

class MyBooksPagerAdapter(
    val myBooksFragment: MyBooksFragment,
) : BannerLoader(myBooksFragment) {

    /**
     * Two pages whose positions match the tab titles in MyBooksFragment; any other position
     * throws.
     */
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // Each page copies productType only when it is created.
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
