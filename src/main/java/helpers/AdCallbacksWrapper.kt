package helpers

import android.widget.FrameLayout
import app.ads.PlayerControls
import app.billing.Navigator
import app.billing.hide
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity

/**
 * The controls MainActivity hands to the rewarded ad before opening a book: the ad is shown at
 * once, and when it is done the loading cover is hidden and the player or reader opens.
 */
class AdCallbacksWrapper(
    private val loadingContainer: FrameLayout,
    private val router: Navigator,
    private val book: Book,
    private val forReader: Boolean,
    private val activity: MainActivity,
) : PlayerControls {
    override fun isPlaying(): Boolean = true

    override fun start() {
        loadingContainer.hide()
        router.openBook(book, forReader, activity)
    }
}
