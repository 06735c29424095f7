/*
 * Shows one genre by hosting a child fragment inside a FrameLayout whose id is
 * android.R.id.content. On first creation it adds a subgenre list when the genre has subgenres and
 * a simple genre fragment otherwise. After recreation it reuses the child the fragment manager
 * restored. The genre and product type come from newInstance at first, then from the saved Bundle
 * written in onSaveInstanceState. A menu provider shows a list/plate switcher only when subgenres
 * exist and passes each toggle to the subgenre child through SubgenreActionBarCallback.
 */
package com.zenvivex.mirelia.ui.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.ui.ObservableFragment
import listeners.EventReceiver

class GenreFragment : ObservableFragment(), EventReceiver {

    /**
     * Used as is when neither newInstance nor a saved Bundle sets the type.
     */
    private var productType: ProductType = ProductType.AUDIOBOOKS
    private var genre: Genre? = null
    private var hasSubGenres = false
    private var subGenreActionBarCallback: SubgenreActionBarCallback? = null
    /**
     * Not saved in the Bundle, so after recreation the view mode starts again as plates.
     */
    private var isPlateView = true

    override fun getTitle(): String? = genre?.title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // productType and genre are restored from the saved Bundle after recreation.
        if (savedInstanceState != null) {
            // valueOf throws IllegalArgumentException for a string that is not an enum name;
            // onSaveInstanceState writes productType.name, so the two match.
            savedInstanceState.getString(productTypeKey)?.let { productType = ProductType.valueOf(it) }
            savedInstanceState.getString(genreKey)?.let { serializedGenre ->
                Genre.fromString(serializedGenre)?.let { restoredGenre ->
                    genre = restoredGenre
                }
            }
        }

        // The genre must come from newInstance or from the Bundle. If it comes from neither, or
        // Genre.fromString returned null, this throws NullPointerException.
        val finalGenre = genre!!

        hasSubGenres = finalGenre.hasSubGenres()

        val fragmentManager = childFragmentManager
        if (savedInstanceState != null) {
            // The fragment manager brings the child back by itself after recreation, so the child
            // is looked up instead of added a second time. When the child is a
            // SimpleGenreFragment, the safe cast yields null and the switcher has nothing to call.
            subGenreActionBarCallback = fragmentManager.findFragmentById(android.R.id.content) as? SubgenreListFragment
        } else if (hasSubGenres) {
            val subGenreList = SubgenreListFragment.newInstance(finalGenre.id, productType)
            subGenreActionBarCallback = subGenreList
            fragmentManager.beginTransaction().add(android.R.id.content, subGenreList).commit()
        } else {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(
                android.R.id.content,
                SimpleGenreFragment.newInstance(
                    finalGenre.id, productType
                )
            ).commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = FrameLayout(requireContext())
        // Child transactions from onCreate target android.R.id.content, so this container must
        // carry that id for the child view to attach.
        content.id = android.R.id.content

        // Tied to viewLifecycleOwner and RESUMED, the menu is shown only while the fragment is
        // resumed and is removed when the view is destroyed.
        activity?.addMenuProvider(

            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    if (hasSubGenres) {
                        menuInflater.inflate(R.menu.genre_list_extended_menu, menu)
                    }
                }

                override fun onPrepareMenu(menu: Menu) {
                    // The icon shows the mode the button switches to: in plate view it shows the
                    // list button, in list view the plates button.
                    menu.findItem(R.id.list_plate_switcher)?.setIcon(if (isPlateView) R.drawable.button_list else R.drawable.button_plates)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    if (menuItem.itemId == R.id.list_plate_switcher) {
                        isPlateView = !isPlateView
                        menuItem.setIcon(if (isPlateView) R.drawable.button_list else R.drawable.button_plates)
                        // The toggle reaches the child only when it is a SubgenreListFragment;
                        // otherwise the icon changes and nothing else happens.
                        subGenreActionBarCallback?.onSwitch(isPlateView)
                        return true
                    }
                    return false
                }
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )

        return content
    }

    override fun onResume() {
        super.onResume()
        val params = (activity as AppCompatActivity?)?.supportActionBar
        // Reapplied on every resume, so the header bar elevation is restored whenever this screen
        // comes back to the front.
        params?.elevation = resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
    }

    override fun sendEvent(eventName: String, value: Int) {
        // Events from child fragments are not handled here.
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored in serialized form and read back in onCreate with Genre.fromString.
        genre?.let { outState.putString(genreKey, it.serialize()) }
        outState.putString(productTypeKey, productType.name)
        super.onSaveInstanceState(outState)
    }

    fun getTrackingScreenName() = "Genre"

    companion object {

        private const val genreKey = "genre"
        private const val productTypeKey = "productType"

        fun newInstance(genre: Genre, productType: ProductType): GenreFragment {
            return GenreFragment().apply {
                this.genre = genre
                this.productType = productType
            }
        }
    }
}
