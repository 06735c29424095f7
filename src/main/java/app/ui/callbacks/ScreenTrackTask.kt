package app.ui.callbacks

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.chapters.PlayerFragment
import app.reader.ReaderFragment
import com.zenvivex.mirelia.ui.MainActivity

/**
 * Logs the screen of a fragment once its enter animation has ended, with the back-stack depth.
 * PlayerFragment and ReaderFragment log only when a book is set; other fragments log through
 * ScreenEventListener, and the rest log nothing.
 */
class ScreenTrackTask(
    private val activity: MainActivity,
    private val fragment: Fragment,
    private val fm: FragmentManager,
) : Runnable {
    override fun run() {
        val entryCount = fm.backStackEntryCount
        when (fragment) {
            is ScreenEventListener -> fragment.logScreenEvent(entryCount, "screen")
            is PlayerFragment ->
                fragment.book?.let { activity.trackingUtils.logScreenView(it.id, entryCount, "screen", "player", "book_id") }
            is ReaderFragment ->
                fragment.book?.let { activity.trackingUtils.logScreenView(it.id, entryCount, "screen", "reader", "book_id") }
        }
    }
}
