/*
 * Hosts one child screen for a genre inside a frame it builds itself. The genre and product type
 * are set by the creator or restored from the JSON and ordinal written in onSaveInstanceState.
 * onCreate then either rebinds the child that the fragment manager restored or adds a new
 * GenreListFragment or GenreFragment. onCreateView supplies the frame with the id those children
 * are added under. While the view is resumed, the fragment also contributes a menu and sets the
 * toolbar elevation.
 */
package app.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import app.billing.ContentType
import app.billing.ContentTypeCompanion
import app.ui.callbacks.AnimatedFragment2
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.ui.MainActivity
import com.google.gson.Gson
import app.ui.callbacks.ScreenEventListener

class GenreContainerFragment : AnimatedFragment2(), ScreenEventListener {
    var genre: Genre? = null
    var productType = ContentType.AUDIOBOOKS
    /**
     * Only set when the child is a GenreListFragment; it stays null when the child is a
     * GenreFragment.
     */
    var listFragment: GenreListFragment? = null
    var hasSubgenres: Boolean = false
    var isFirstLoad = true

    override fun getTitle(): String? =
        genre?.name

    override fun logScreenEvent(index: Int, title: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The genre is only replaced when the saved JSON parses; otherwise the value already set
        // on the fragment is kept.
        savedInstanceState?.getString("genre")?.let {
            val restored = try {
                Gson().fromJson<Genre>(it, Genre::class.java)
            } catch (e: Throwable) {
                //exception on crap in saved state
                null
            }
            if (restored != null) {
                genre = restored
            }
        }
        savedInstanceState?.takeIf { it.containsKey("type") }?.let {
            productType = ContentTypeCompanion.fromIndex(it.getInt("type"))
        }
        // Precondition: genre must be set before onCreate, either by the creator or from saved
        // state, or this !! throws.
        hasSubgenres = genre!!.haveSubgenres

        // Genres with subgenres show a list fragment; others show a GenreFragment directly.
        // After a restore the child fragment manager brings back the existing child, which gets
        // the genre again (its own fields are not saved).
        val restored = childFragmentManager.findFragmentById(android.R.id.content)
        if (restored != null) {
            if (restored is GenreListFragment) {
                restored.genreId = genre!!.id
                restored.productType = productType
                listFragment = restored
            } else if (restored is GenreFragment) {
                restored.genreId = genre!!.id
                restored.genreType = productType
            }
        } else if (hasSubgenres) {
            listFragment = GenreListFragment().apply {
                this.genreId = genre!!.id
                this.productType = this@GenreContainerFragment.productType
            }
            childFragmentManager.beginTransaction().run {
                add(android.R.id.content, listFragment!!)
                commit()
            }
        } else {
            childFragmentManager.beginTransaction().run {
                val f = GenreFragment().apply {
                    genreId = genre!!.id
                    genreType = productType
                }
                add(android.R.id.content, f)
                commit()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = FrameLayout(requireContext())
        // This is the same id the children are added under in onCreate, so the fragment manager
        // places their views in this frame.
        layout.id = android.R.id.content

        // Tied to viewLifecycleOwner at RESUMED, so the menu appears only while the view is
        // resumed and is removed when the view is destroyed.
        activity?.addMenuProvider(
            MenuCallback(
                0,
                this
            ),
            viewLifecycleOwner,
            Lifecycle.State.RESUMED)

        return layout
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarElevation(resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        genre?.let {
            val json = Gson().toJson(it)
            outState.putString("genre", json)
        }
        // Stored as the ordinal so that onCreate can pass the same number back to
        // ContentTypeCompanion.fromIndex.
        outState.putInt("type", productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    companion object
}
