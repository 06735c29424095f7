package app.billing

import androidx.fragment.app.FragmentManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity

/**
 * Waits for the player to be popped by Navigator.showBook, then opens the book's page once.
 */
class BackStackListener(
    private val activity: MainActivity,
    private val navigator: Navigator,
    private val book: Book
) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        activity.supportFragmentManager.removeOnBackStackChangedListener(this)
        navigator.openBookDetails(book)
    }
}
