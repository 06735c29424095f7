/*
 * Supplies toolbar menus for three hosts through one MenuProvider, with screen choosing the branch
 * in every callback. The genre container gets a list/plate switcher whose icon tracks isFirstLoad
 * and whose selection rebuilds the list adapter. The feedback screen gets back and submit actions.
 * The search screen gets an expanded SearchView wired to the fragment's search term. Only the
 * genre branch does any work in onPrepareMenu.
 */
package app.browse

import android.app.SearchManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import app.feedback.PurchaseSyncJob
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import search.SearchFragment

/**
 * screen picks the host type: 0 needs GenreContainerFragment, 1 needs FeedbackActivity, and any other
 * value needs SearchFragment. A host of the wrong type fails the cast with ClassCastException.
 */
class MenuCallback(private val screen: Int, private val host: Any) : MenuProvider {
    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        when (screen) {
            0 -> {
                val settings = host as GenreContainerFragment
                // The extended menu, and with it the switcher, is inflated only when there are
                // subgenres; otherwise this screen adds no items.
                if (settings.hasSubgenres) {
                    inflater.inflate(R.menu.genre_list_extended_menu, menu)
                }
            }
            1 -> {
                inflater.inflate(R.menu.support, menu)
            }
            else -> {
                val fragment = host as SearchFragment
                inflater.inflate(R.menu.search_advanced, menu)
                val manager = ContextCompat.getSystemService(fragment.requireContext(), SearchManager::class.java)
                // The item just inflated, last in the menu: a tab screen under the search screen may
                // have put its own action_search first.
                val item = menu.getItem(menu.size() - 1)
                val widget = item.actionView as SearchView
                // Removes the default width cap so the field can span the whole toolbar.
                widget.maxWidth = Int.MAX_VALUE
                // Shown expanded from the start instead of collapsed to an icon.
                widget.isIconified = false
                widget.setIconifiedByDefault(false)
                val queryHint = fragment.resources.getString(R.string.search_hint)
                widget.queryHint = queryHint
                // Without a SearchManager, info is null and no searchable configuration is set.
                val info = manager?.getSearchableInfo(fragment.activity?.componentName)
                widget.setSearchableInfo(info)
                // With submit false this only fills the field, so a restored term is not sent
                // again.
                widget.setQuery(fragment.searchTerm, false)
                // Submitting runs the full search; typing runs the prefix search.
                widget.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        fragment.applySearchTerm(query, true)
                        // Returning false lets SearchView also carry out its default submit
                        // action.
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Empty text is skipped, so clearing the field keeps the last results;
                        // returning true marks the change as handled.
                        if (!newText.isNullOrEmpty()) fragment.applySearchTerm(newText, false)
                        return true
                    }
                })
                val term = fragment.searchTerm
                // When a term is restored, the field is left unfocused rather than opened for
                // editing.
                if (term != null && term.isNotEmpty()) {
                    widget.clearFocus()
                }
                fragment.searchView = widget
            }
        }
    }
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        when (screen) {
            0 -> {
                val settings = host as GenreContainerFragment
                val itemId = item.itemId
                if (itemId == R.id.list_plate_switcher) {
                    // Example: isFirstLoad false becomes true and the icon becomes button_list,
                    // which matches the icon that onPrepareMenu picks.
                    val showFirst = settings.isFirstLoad
                    settings.isFirstLoad = !showFirst
                    val newIcon = if (!showFirst) R.drawable.button_list else R.drawable.button_plates
                    item.setIcon(newIcon)
                    val fragment = settings.listFragment
                    if (fragment != null) {
                        val target = settings.isFirstLoad
                        // The genres are read from the old adapter before it is replaced and then
                        // given to the adapter made for the new mode, so switching keeps the
                        // loaded list.
                        val previousList = fragment.adapter?.getGenres()
                        fragment.adapter = fragment.createAdapter(target)
                        if (target) {
                            fragment.adapter?.setGenres(previousList)
                        } else {
                            fragment.adapter?.setGenres(previousList)
                        }
                        val binding = fragment.binding
                        // Without a binding only the adapter field changes, and the list view is
                        // left as it was.
                        if (binding != null) {
                            binding.listView.adapter = fragment.adapter
                        }
                    }
                    return true
                }
                return false
            }
            1 -> {
                val activity = host as FeedbackActivity
                return when (item.itemId) {
                    android.R.id.home -> {
                        activity.finish()
                        true
                    }
                    R.id.action_submit -> {
                        // A checked box starts PurchaseSyncJob on the IO dispatcher in the
                        // activity's lifecycle scope, which cancels it with that scope; otherwise
                        // feedback is sent at once with null.
                        if ((activity.binding!!.attachPurchasesCheckbox as CheckBox).isChecked) {
                            activity.lifecycleScope.launch(Dispatchers.IO) { PurchaseSyncJob(activity)() }
                        } else {
                            FeedbackActivity.sendFeedback(activity, null)
                        }
                        true
                    }
                    else -> false
                }
            }
            else -> {
                // The search screen claims only action_search; returning false for every other
                // item leaves it to other handlers.
                return item.itemId == R.id.action_search
            }
        }
    }
    private fun setupGenreMenu(menu: Menu) {
    }
    private fun setupSupportMenu(menu: Menu) {
    }
    private fun setupSearchMenu(menu: Menu) {
    }
    private fun setupHomeMenu(menu: Menu) {
    }
    private fun setupEmptyMenu(menu: Menu) {
    }
    override fun onPrepareMenu(menu: Menu) {
        when (screen) {
            0 -> {
                val settings = host as GenreContainerFragment
                // findItem returns null when the extended menu wasn't inflated, and the icon
                // update is then skipped; running on each prepare keeps the icon in line with
                // isFirstLoad.
                val switcher = menu.findItem(R.id.list_plate_switcher)
                val icon = if (settings.isFirstLoad) R.drawable.button_list else R.drawable.button_plates
                switcher?.setIcon(icon)
            }
        }
    }
    override fun onMenuClosed(menu: Menu) {
    }
}
