/*
 * Menu provider for two fragment types, chosen by kind. Kind 0 adds a tinted search item for an
 * AnimatedFragment. Any other kind builds a BookFragment's menu with a download LoadingIndicator
 * and a share item. onCreateMenu inflates and tints the items and hands the indicator to the
 * fragment. onMenuItemSelected then handles a share click by launching a coroutine task. The kind
 * must match the fragment's class, since both methods cast to it.
 */
package app.ui.callbacks

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import app.book.BookFragment
import app.book.ClickHandler
import app.playback.BookTaskLambda
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.widgets.LoadingIndicator
import com.google.android.gms.common.internal.h_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FragmentMenuProvider(
    private val fragment: Fragment,
    private val kind: Int,
) : MenuProvider {
    override fun onPrepareMenu(menu: Menu) {
    }

    override fun onMenuClosed(menu: Menu) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (kind) {
            // Kind 0 reports the search item as handled without doing anything else, and leaves
            // every other item unhandled.
            0 -> menuItem.itemId == R.id.action_search
            else ->
                if (menuItem.itemId == R.id.action_share) {
                    val bookFragment = fragment as BookFragment
                    val book = bookFragment.book
                    // With no book loaded, nothing is launched, yet the click still counts as
                    // handled.
                    if (book != null) {
                        // Each share click builds a new h_2 from the fragment's shareDependencies
                        // and context, and stores it in gmsHelper before the task starts.
                        val shareHelper = h_2(bookFragment.shareDependencies, bookFragment.requireContext())
                        bookFragment.gmsHelper = shareHelper
                        // BookTaskLambda is launched in the CoroutineScope obtained by casting the
                        // new helper's e, and receives the helper, the book and the analytics
                        // helper.
                        val firebaseAnalyticsHelper = bookFragment.firebaseAnalyticsHelper
                        (shareHelper.e as CoroutineScope).launch(
                            block = BookTaskLambda(shareHelper, book, firebaseAnalyticsHelper),
                        )
                    }
                    true
                } else {
                    false
                }
        }

    override fun onCreateMenu(
        menu: Menu,
        menuInflater: MenuInflater,
    ) {
        when (kind) {
            0 -> {
                val animatedFragment = fragment as AnimatedFragment
                menuInflater.inflate(R.menu.search_base, menu)
                val searchMenuItem = menu.findItem(R.id.action_search)
                // MenuItem.setIconTintList exists from API 26. Older releases tint the drawable
                // with a SRC_IN color filter instead.
                if (Build.VERSION.SDK_INT >= 26) {
                    searchMenuItem.iconTintList =
                        ColorStateList.valueOf(
                            animatedFragment.resources.getColor(
                                R.color.primary_color,
                                null,
                            ),
                        )
                } else {
                    // Calling mutate gives this item its own drawable, so the filter does not tint
                    // other users of the same icon resource.
                    searchMenuItem.icon =
                        searchMenuItem.icon
                            ?.mutate()
                            ?.apply {
                                colorFilter =
                                    PorterDuffColorFilter(
                                        animatedFragment.resources.getColor(
                                            R.color.primary_color,
                                            null,
                                        ),
                                        PorterDuff.Mode.SRC_IN,
                                    )
                            }
                }
            }

            else -> {
                menuInflater.inflate(R.menu.book, menu)
                val bookMenuItem = menu.findItem(R.id.action_download_indicator)
                val bookFragment = fragment as BookFragment
                // The item's action view must be a LoadingIndicator, or this cast throws
                // ClassCastException.
                val loadingIndicator = bookMenuItem.actionView as LoadingIndicator
                loadingIndicator.setTintColor(
                    loadingIndicator.resources.getColor(
                        R.color.primary_color,
                        null,
                    ),
                )
                loadingIndicator.setDarkColor(
                    loadingIndicator.resources.getColor(
                        R.color.background,
                        null,
                    ),
                )
                loadingIndicator.setOnClickListener(
                    ClickHandler(bookFragment, 1),
                )
                // The indicator is stored on the fragment before updateButtonState runs, so that
                // call already finds it in the fragment's field.
                bookFragment.loadingIndicator = loadingIndicator
                val shareMenuItem = menu.findItem(R.id.action_share)
                val shareTint =
                    bookFragment.resources.getColor(
                        R.color.primary_color,
                        null,
                    )
                if (Build.VERSION.SDK_INT >= 26) {
                    shareMenuItem.iconTintList = ColorStateList.valueOf(shareTint)
                } else {
                    val shareIcon = shareMenuItem.icon
                    // As with the search icon, the drawable is mutated before filtering and then
                    // set back on the item.
                    shareIcon?.mutate()?.colorFilter =
                        PorterDuffColorFilter(
                            shareTint,
                            PorterDuff.Mode.SRC_IN,
                        )
                    shareMenuItem.icon = shareIcon
                }
                bookFragment.updateButtonState()
            }
        }
    }

    private fun bindSearchMenu(menu: Menu) {
    }

    private fun bindBookMenu(menu: Menu) {
    }

    private fun bindDownloadMenu(menu: Menu) {
    }

    private fun bindShareMenu(menu: Menu) {
    }
}
