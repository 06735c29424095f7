package app.collections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenvivex.mirelia.infrastructure.models.Genre

/** The plain subgenre list: one row with the name of each subgenre. */
class GenreListAdapter : ListAdapterBase<Genre>() {
    private val genres = mutableListOf<Genre>()

    override fun getGenres(): MutableList<Genre> = genres

    /** A null update keeps the current rows; any list replaces them. */
    override fun setGenres(updated: List<Genre>?) {
        if (updated != null) {
            genres.clear()
            genres.addAll(updated)
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = genres.size

    override fun getItem(position: Int): Any = genres[position]

    override fun getItemId(position: Int): Long = genres[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = genres[position].name
        return view
    }
}
