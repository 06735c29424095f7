/*
 * Adapts one object to many callback interfaces. Each instance holds a kind number and a target,
 * and every callback casts the target to the type that callback needs before delegating to it. The
 * book callbacks use kind to pick which router or listener opens or moves a book. The ad callbacks
 * update the target controller's reward amount, pending state and counters and send analytics
 * events. The rest forward network results, app-set-ID task failures, crash-handling settings and
 * window insets to the target, so a callback fired on an instance whose target has another type
 * throws ClassCastException.
 */
package app.collection

import app.ads.AdEvent
import app.ads.AdListener
import app.ads.AdProvider
import app.ads.AdWrapperError
import app.ads.AdsController
import app.ads.PlayerMode
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.d3_2
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import books.BookActionListenerHolder
import books.BookSection
import app.collections.AuthorsAdapter
import app.ui.callbacks.ConsentUpdateListener
import app.ui.fragment.ActionCallbacks
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.internal.ads.g72
import com.google.android.gms.internal.ads.ux2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.dockedtoolbar.DockedToolbarLayout
import com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener as k0_2
import com.google.android.material.internal.ViewUtils.RelativePadding as l0_2
import fb.g0_2
import androidx.core.view.WindowInsetsCompat as i2_2
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeoutException
import listeners.BookActionListener
import app.mybooks.BookDialogClickListener as CloudBookEditListener
import app.mybooks.RemoteBooksFragment
import app.chapters.PlayerFragment
import ub.d0_2
import okhttp3.Response as k1_2
import okhttp3.Call as n_2
import okhttp3.Callback as o_2

/**
 * Only the book methods look at kind; no method checks the target's type, so whoever creates an
 * instance must pair each kind with a target that matches the callbacks that will actually fire.
 */
class CollectionActionsHandler(private val kind: Int, private val target: Any) : BookActionListener,
    o_2,
    sb.a_2,
    AdListener,
    Continuation<Any?, Any?>,
    SuccessContinuation<Any?, Any?>,
    ActionCallbacks,
    d3_2,
    k0_2 {

    constructor(text: EditText) : this(15, x0.a_2(text))

    /**
     * Both outcomes of a network call go to the same target, a response to its l and a failure to
     * its m, and the network client delivers exactly one of the two for each call.
     */
    override fun onResponse(
        call: n_2,
        response: k1_2,
    ) {
        (target as g0_2).l(response)
    }

    override fun onFailure(
        call: n_2,
        e: IOException,
    ) {
        (target as g0_2).m(e)
    }

    /**
     * Resolves a resource id from customRewardedAttempts. A value of 1 gives R.raw.video_ad_1, and
     * 2 to 4 look up a drawable field named ad_N by reflection, so 3 gives the id of ad_3, or -1
     * when no such field exists. Any other value, such as 0 or 5, also falls back to
     * R.raw.video_ad_1.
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
     * Counts as loaded only on the first custom rewarded attempt, the same case that getAdCount
     * maps to the bundled video.
     */
    override fun isAdLoaded(): Boolean =
        (target as AdsController).customRewardedAttempts == 1

    override fun onPrimaryAction() {
        showPlayer()
    }

    override fun onSecondaryAction() {
        showPlayer()
    }

    /**
     * Does nothing if the fragment's activity is missing or is not MainActivity. A missing player
     * layout is skipped, but the rewarded request in PLAYER mode is still made, and both
     * onPrimaryAction and onSecondaryAction end up here.
     */
    fun showPlayer() {
        val fragment = target as PlayerFragment
        val activity = fragment.activity as? MainActivity ?: return
        val view = activity.getPlayerLayout()
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        fragment.adsManager.requestRewarded(PlayerMode.PLAYER, ConsentUpdateListener(activity))
    }

    /**
     * The error is always logged, but it is posted to the target only when the handler read from
     * it is non-null; otherwise nothing is dispatched.
     */
    fun onAudioSinkError(e: Exception) {
        androidx.media3.common.util.Log.e("MediaCodecAudioRenderer", "Audio sink error", e)
        val eventDispatcher = (target as x1.h0_2).K0
        val handler = eventDispatcher.c as Handler?
        handler?.post(x1.m_2(eventDispatcher, e, 8))
    }

    /**
     * Reads rewardAmount before resetting it, so the tracked event records whether onAdProgress
     * had already granted the reward for this ad. It then resumes any stored player controls and
     * clears both the controls and pendingType so the next ad starts clean.
     */
    override fun onAdFailed(
        adProvider: AdProvider,
        errorMsg: String?,
    ) {
        val controller = target as AdsController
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

    /**
     * Runs when the rewarded ad opens. It broadcasts ads_opened on the local manager, marks the
     * controller shown, stamps the start time and stores a fresh AdEvent as pendingRecord before
     * logging the show to the tracker and to AppsFlyer.
     */
    override fun onAdResponse(
        adProvider: AdProvider,
        requestId: String?,
        adInfo: ResponseInfo?,
    ) {
        val controller = target as AdsController

        LocalBroadcastManager
            .getInstance(controller.appContext)
            .sendBroadcast(Intent("ads_opened"))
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

    /**
     * Sets rewardAmount to a fixed 10 whatever reward reports; any value above 0 makes a later
     * onAdFailed record the ad as already rewarded.
     */
    override fun onAdProgress(
        adProvider: AdProvider,
        reward: Int,
    ) {
        val controller = target as AdsController
        controller.rewardAmount = 10
        val tracker = controller.trackingUtils
        val eventParams = tracker.getCommonParams()
        eventParams["type"] = "custom"
        AppsFlyerLib.getInstance().logEvent(tracker.context, "admob_rewarded_reward", eventParams)
    }

    /**
     * Returns without a dialog if the fragment has no activity. The item listener receives the
     * fragment, book and section, so the chosen item applies to that section.
     */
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

    override fun s(params: Bundle) {
        (target as lb.c_2).a("clx", params, "_ae")
    }

    /** A long press in a my-books section: the edit dialog for that section. */
    fun mark(book: Book, section: BookSection) = showEditDialog(book, section)

    /**
     * select, openBook and onBookClick all go through routeToBook, so they behave the same for a
     * given kind.
     */
    fun select(book: Book) = routeToBook(book)

    fun openBook(book: Book) = routeToBook(book)

    override fun onBookClick(book: Book) = routeToBook(book)

    /** Only kind 3 consumes the long press. */
    override fun onBookLongClick(book: Book): Boolean = (kind == 3).also { onBookAction(book) }

    /**
     * Acts only for kind 3, moving the book to the CURRENT section through the holder's listener.
     * Every other kind ignores it, which lets onBookLongClick call it whatever the kind.
     */
    fun onBookAction(book: Book) {
        when (kind) {
            3 -> (target as BookActionListenerHolder).listener.moveBook(
                book,
                BookSection.CURRENT,
            )

            else -> {}
        }
    }

    /**
     * Kind picks the router: 0 the collection fragment, 2 the authors adapter, 3 the holder's
     * listener. Every other kind, including 1 and 15, casts target to RemoteBooksFragment, so such
     * instances need that target or the call throws ClassCastException.
     */
    fun routeToBook(book: Book) {
        when (kind) {
            0 -> (target as CollectionFragment).router.openBook(book)
            2 -> (target as AuthorsAdapter).router.openBook(book)
            3 -> (target as BookActionListenerHolder).listener.openBook(book)
            else -> (target as RemoteBooksFragment).router.openBook(book)
        }
    }

    /**
     * Returns the task unchanged when it succeeded, was cancelled, failed without an ApiException
     * or failed with an unlisted status code. Status 43000 and 15 become failed tasks carrying a
     * readable message, so 15 yields the timeout message while, say, 7 returns the original failed
     * task.
     */
    override fun then(task: Task<Any?>): Any? {
        val appSetIdClient = target as g72
        var result: Any? = task
        if (!task.isSuccessful && !task.isCanceled) {
            val exception: Exception? = task.exception
            if (exception is ApiException) {
                val statusCode = exception.statusCode
                if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                    if (statusCode == 43000) {
                        return Tasks.forException<Any?>(
                            Exception(
                                "Failed to get app set ID due to an internal error. Please try again later.",
                            ),
                        )
                    }
                    if (statusCode == 15) {
                        return Tasks.forException<Any?>(
                            Exception(
                                "The operation to get app set ID timed out. Please try again later.",
                            ),
                        )
                    }
                } else {
                    // These status codes are retried through the fallback client
                    result = (appSetIdClient.d as t8.g_2).k()
                }
            }
        }
        return result
    }

    /**
     * Holds the target's lock for the whole handling, so concurrent uncaught exceptions are
     * processed one after another. The work is submitted as a task and waited on, and any
     * Exception is logged rather than rethrown. TimeoutException must be caught first to get its
     * own message.
     */
    fun handleUncaughtException(
        settingsProvider: cc.f_2,
        thread: Thread,
        ex: Throwable,
    ) {
        val controller = target as ub.m_2
        synchronized(controller) {
            val message = "Handling uncaught exception \"" + ex + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            qd.a_2.a()
            val timestamp: Long = System.currentTimeMillis()
            val task = controller.e.a.b(ub.k_2(controller, timestamp, ex, thread, settingsProvider))
            try {
                d0_2.a(task)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    /**
     * Null settings end the chain with only a warning; otherwise three calls are made on the
     * target's controller in the order shown. Both paths return a completed task holding null, so
     * the next step gets null either way.
     */
    override fun then(value: Any?): Task<Any?> {
        val settingsData = value as cc.d_2?
        val core = target as ux2

        if (settingsData == null) {
            Log.w(
                "FirebaseCrashlytics",
                "Received null app settings at app startup. Cannot send cached reports",
                null,
            )
            return Tasks.forResult(null)
        }
        val controller = core.d as ub.m_2
        ub.m_2.a(controller)
        controller.m.g(null, controller.e.a)
        controller.q.d(null)
        return Tasks.forResult(null)
    }

    /**
     * Explicit flags win: a false flag adds nothing and a true one adds the full system inset on
     * that edge. A null flag adds the inset only when the layout has that edge's gravity and fits
     * system windows, and both flags false returns before padding is touched. Example: top flag
     * null, bottom flag true, top inset 63, bottom 48, gravity TOP with fitsSystemWindows true
     * gives top +63 and bottom +48.
     */
    override fun onApplyWindowInsets(
        v: View,
        insets: i2_2,
        initialPadding: l0_2,
    ): i2_2 {
        val dockedToolbarLayout = target as DockedToolbarLayout
        val paddingBottom: Boolean? = dockedToolbarLayout.insetsFlag("paddingBottomSystemWindowInsets")
        val paddingTop: Boolean? = dockedToolbarLayout.insetsFlag("paddingTopSystemWindowInsets")
        if (paddingTop != null && paddingBottom != null && !paddingTop && !paddingBottom) {
            return insets
        }

        val systemInsets = insets.getInsets(655)
        val bottom: Int = systemInsets.bottom
        val top: Int = systemInsets.top
        val layoutParams = v.layoutParams
        // 48 and 80 are Gravity.TOP and Gravity.BOTTOM
        val defaultTop =
            if (dockedToolbarLayout.gravityIs(layoutParams, 48) &&
                paddingTop == null &&
                dockedToolbarLayout.fitsSystemWindows
            ) {
                top
            } else {
                0
            }
        val defaultBottom =
            if (dockedToolbarLayout.gravityIs(layoutParams, 80) &&
                paddingBottom == null &&
                dockedToolbarLayout.fitsSystemWindows
            ) {
                bottom
            } else {
                0
            }

        val extraEndPadding = if (paddingBottom != null) (if (!paddingBottom) 0 else bottom) else defaultBottom
        val extraStartPadding = if (paddingTop != null) (if (!paddingTop) 0 else top) else defaultTop

        // The padding object is changed in place, so after this call its values include the added
        // insets.
        initialPadding.top += extraStartPadding
        initialPadding.bottom += extraEndPadding

        v.setPaddingRelative(
            initialPadding.start,
            initialPadding.top,
            initialPadding.end,
            initialPadding.bottom,
        )
        return insets
    }
}

// DockedToolbarLayout keeps its inset flags and gravity test private; its insets listener (above) reads them.
private fun DockedToolbarLayout.insetsFlag(field: String): Boolean? =
    DockedToolbarLayout::class.java.getDeclaredField(field).also { it.isAccessible = true }.get(this) as Boolean?

private fun DockedToolbarLayout.gravityIs(layoutParams: android.view.ViewGroup.LayoutParams, gravity: Int): Boolean =
    DockedToolbarLayout::class.java.getDeclaredMethod("hasGravity", android.view.ViewGroup.LayoutParams::class.java, Int::class.javaPrimitiveType)
        .also { it.isAccessible = true }.invoke(this, layoutParams, gravity) as Boolean
