package app.collection

import app.ads.AdEvent
import app.ads.AdListener
import app.ads.AdProvider
import app.ads.AdWrapperError
import app.ads.AdsController
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import books.BookActionListenerHolder
import books.BookSection
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.ResponseInfo
import java.util.Date
import listeners.BookActionListener
import app.mybooks.BookDialogClickListener as CloudBookEditListener
import app.mybooks.RemoteBooksFragment

/**
 * One handler serves many listener types. target is cast to the type each callback expects, so a
 * callback reached with another target type throws ClassCastException. kind picks the branch in
 * onBookAction and routeToBook.
 */
class CollectionActionsHandler(private val kind: Int, private val target: Any) : BookActionListener,
    AdListener {

    /**
     * adNumber 1 and anything outside 1..4 give the raw video resource. 2 to 4 look up a drawable
     * named ad_N by reflection, so adNumber 3 reads R.drawable.ad_3. A missing field gives -1.
     */
    override fun getAdCount(): Int {
            val adNumber = (target as AdsController).customRewardedAttempts
            if (adNumber == 1) {
                return R.raw.video_ad_1
            }
            if (adNumber in 1..4) {
                val resName = "ad_$adNumber"
                return try {
                    val declaredField = R.drawable::class.java.getDeclaredField(resName)
                    // R fields are static, so the object passed to getInt is ignored.
                    declaredField.getInt(declaredField)
                } catch (e: Exception) {
                    -1
                }
            }
            return R.raw.video_ad_1
        }

    override fun onAdStarted() {
    }

    override fun onAdLoaded(adProvider: AdProvider) {
    }

    /**
     * True only when adNumber is 1.
     */
    override fun isAdLoaded(): Boolean =
        (target as AdsController).customRewardedAttempts == 1

    override fun onAdFailed(
        adProvider: AdProvider,
        errorMsg: String?,
    ) {
        val controller = target as AdsController
        // Read before the reset so the result reports whether a reward had already been earned.
        val alreadyReward: Boolean = controller.rewardAmount > 0
        controller.rewardAmount = 0
        AdsController.trackAdEvent(
            controller,
            "rewarded",
            adProvider,
            alreadyReward,
            false,
            errorMsg,
        )
        // Cleared after the call so the same callback cannot be finished twice.
        controller.playerControls?.start()
        controller.playerControls = null
        controller.pendingType = null
    }

    override fun onAdError(
        adProvider: AdProvider,
        error: AdWrapperError,
    ) {
    }

    override fun onAdImpression(adProvider: AdProvider) {
    }

    override fun onAdResponse(
        adProvider: AdProvider,
        requestId: String?,
        adInfo: ResponseInfo?,
    ) {
        val controller = target as AdsController

        LocalBroadcastManager
            .getInstance(controller.appContext)
            .sendBroadcast(Intent("ads_opened"))
        // The broadcast goes out first, then the ad is marked shown and timed before stats are
        // built.
        AdsController.markShown(controller)
        controller.recordStartDate = Date()
        val adEvent = AdEvent()
        adEvent.provider = "mirelia"
        adEvent.adType = "rewarded"
        adEvent.adUnitId = requestId
        controller.pendingRecord = adEvent
        val params =
            AdsController.fetchAdRecord(
                controller,
                "rat",
                " ravc",
                " radc",
                " ratc",
            )
        controller.trackingUtils.logAdEvent(adProvider.toSdkProvider(), "Rewarded video shown", params.day, params.counter)
        val tracker = controller.trackingUtils
        val eventParams = tracker.getCommonParams()
        eventParams["type"] = "custom"
        AppsFlyerLib.getInstance().logEvent(tracker.context, "admob_rewarded_show", eventParams)
    }

    override fun onAdClicked(adProvider: AdProvider) {
        val controller = target as AdsController
        controller.trackClick("rewarded", "mirelia", null)
        val tracker = controller.trackingUtils
        val eventParams = tracker.getCommonParams()
        eventParams["type"] = "custom"
        AppsFlyerLib.getInstance().logEvent(tracker.context, "admob_rewarded_click", eventParams)
    }

    override fun onAdProgress(
        adProvider: AdProvider,
        reward: Int,
    ) {
        val controller = target as AdsController
        // The reported reward value is not used. Any positive rewardAmount makes onAdFailed report
        // the reward as earned.
        controller.rewardAmount = 10
        val tracker = controller.trackingUtils
        val eventParams = tracker.getCommonParams()
        eventParams["type"] = "custom"
        AppsFlyerLib.getInstance().logEvent(tracker.context, "admob_rewarded_reward", eventParams)
    }

    fun showEditDialog(
        book: Book,
        section: BookSection,
    ) {
        val fragment = target as RemoteBooksFragment
        val activity = fragment.activity ?: return
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
        builder.setTitle(book.title)
        // One item list; the listener acts on the first item only.
        builder.setItems(R.array.cloud_books_edit_dialog_items,
            CloudBookEditListener(fragment, book, section))
        builder.show()
    }

    /** A long press in a my-books section: the edit dialog for that section. */
    fun mark(book: Book, section: BookSection) = showEditDialog(book, section)

    fun select(book: Book) = routeToBook(book)

    fun openBook(book: Book) = routeToBook(book)

    override fun onBookClick(book: Book) = routeToBook(book)

    /** Only kind 3 consumes the long press. */
    override fun onBookLongClick(book: Book): Boolean = (kind == 3).also { onBookAction(book) }

    fun onBookAction(book: Book) {
        when (kind) {
            // Only kind 3 moves a book; every other kind ignores the action.
            3 -> (target as BookActionListenerHolder).listener.moveBook(
                book,
                BookSection.CURRENT,
            )

            else -> {}
        }
    }

    fun routeToBook(book: Book) {
        when (kind) {
            0 -> (target as CollectionFragment).router.openBook(book)
            3 -> (target as BookActionListenerHolder).listener.openBook(book)
            else -> (target as RemoteBooksFragment).router.openBook(book)
        }
    }

}
