package app.collections

import android.widget.BaseAdapter

/** A ListView adapter over a list of genres that the screen replaces page by page. */
abstract class ListAdapterBase<T> : BaseAdapter() {
    abstract fun getGenres(): MutableList<T>

    abstract fun setGenres(updated: List<T>?)
}
