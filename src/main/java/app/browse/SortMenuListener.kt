/*
 * Handles the sort popup: listening_now sets sortOrder 2 and popular sets 1 on the adapter, then
 * the adapter's GenreFragment, if set, is asked to resetPlayback with that order.
 */
package app.browse

import android.view.MenuItem
import android.widget.PopupMenu
import com.zenvivex.mirelia.R

internal class SortMenuListener(private val adapter: BrowseAdapter) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val id = item.itemId
        val order: Int
        when (id) {
            R.id.listening_now -> {
                order = 2
                adapter.sortOrder = order
                val menu = adapter.sortMenuController
                if (menu != null) {
                    menu.resetPlayback(order)
                    return true
                }
            }
            R.id.popular -> {
                order = 1
                adapter.sortOrder = order
                val menu = adapter.sortMenuController
                if (menu != null) {
                    menu.resetPlayback(order)
                }
            }
            else -> {
                // Other items return false so they go to other handlers; both known items return
                // true even without a controller.
                return false
            }
        }
        return true
    }
}
