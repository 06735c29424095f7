/*
 * Opens the tapped genre: takes the Genre at the clicked position and hands it, with the
 * fragment's product type, to the fragment's router.
 */
package app.browse

import android.view.View
import android.widget.AdapterView
import com.zenvivex.mirelia.infrastructure.models.Genre

class GenreClickListener(private val fragment: GenreListFragment) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = parent?.getItemAtPosition(position) as Genre
        fragment.router.openGenre(item, fragment.productType)
    }
}
