/*
 * Opens a follow-up screen from a RemoteBooksFragment. Action 0 pushes a FavoritesFragment and any
 * other value pushes a RecommendationsFragment, and each one gets the fragment's current product
 * type before the router navigates to it.
 */
package app.mybooks

import android.view.View
import app.billing.Navigator
import app.billing.ContentType

class ClickHandler(private val fragment: RemoteBooksFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val action = this.action
        val fragment = this.fragment
        when(action) {
            0 ->{
                val router: Navigator = fragment.router
                val productType: ContentType = fragment.productType
                // The type is set on the new instance before navigation, and FavoritesFragment
                // then keeps it across recreation through its own saved state.
                val favoritesFragment = app.mybooks.FavoritesFragment()
                favoritesFragment.productType = productType
                router.navigateTo(favoritesFragment)
            }
            else ->{
                val router: Navigator = fragment.router
                val productType: ContentType = fragment.productType
                val recommendationsFragment = RecommendationsFragment()
                recommendationsFragment.bookType = productType
                router.navigateTo(recommendationsFragment)
            }
        }
    }
}
