package helpers

import android.widget.FrameLayout
import app.billing.Navigator
import app.billing.hide
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity

/**
 * The pending player-FAB ad request of MainActivity.openPlayer: once the ad is done, shown or not,
 * the loading indicator goes and the book opens.
 */
class AdCallbacksWrapper(
    val view: FrameLayout,
    private val router: Navigator,
    private val book: Book,
    private val forReader: Boolean,
    private val activity: MainActivity,
) {
    fun complete(shown: Boolean) {
        view.hide()
        router.openBook(book, forReader, activity)
    }
}
