package app.collection

import ads.AdPlacement
import app.collections.SectionAdapter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.d3_2
import app.ui.fragment.ActionCallbacks
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.internal.ads.g72
import com.google.android.gms.internal.ads.ux2
import com.google.android.gms.tasks.Task
import com.google.android.material.dockedtoolbar.DockedToolbarLayout
import com.google.android.material.internal.k0_2
import com.google.android.material.internal.l0_2
import core.ActivityAction
import fb.g0_2
import app.ui.view.i2_2
import java.io.IOException
import java.util.concurrent.TimeoutException
import player.PlayerFragment
import ub.d0_2
import okhttp3.Response as k1_2
import okhttp3.Call as n_2
import okhttp3.Callback as o_2

// Out of the build: library roles (OkHttp callback, Firebase Analytics and Crashlytics, Play
// services tasks, AppCompat and Material insets, media3 audio sink) and an unrouted player role
// that the optimizer merged into app/collection/CollectionActionsHandler.kt, moved out unchanged;
// the app part (the custom rewarded ad listener and the book listener) stays there.
class CollectionActionsHandler(private val kind: Int, private val target: Any) : BookActionListener,
    o_2,
    sb.a_2,
    m9.c_2<Any?, Any?>,
    m9.g_2<Any?, Any?>,
    ActionCallbacks,
    d3_2,
    k0_2 {

    constructor(text: EditText) : this(15, x0.a_2(text))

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

    override fun onPrimaryAction() {
        showPlayer()
    }

    override fun onSecondaryAction() {
        showPlayer()
    }

    fun showPlayer() {
        val fragment = target as PlayerFragment
        // Without a MainActivity host nothing is shown.
        val activity = fragment.activity as? MainActivity ?: return
        val view = activity.getPlayerView()
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        fragment.getAdsManager().show(AdPlacement.PLAYER, ActivityAction(17, activity))
    }

    fun onAudioSinkError(e: Exception) {
        o1.r_2.e("MediaCodecAudioRenderer", "Audio sink error", e)
        val eventDispatcher = (target as x1.h0_2).K0
        val handler = eventDispatcher.c as Handler?
        handler?.post(x1.m_2(eventDispatcher, e, 8))
    }

    override fun s(params: Bundle) {
        (target as lb.c_2).a("clx", params, "_ae")
    }

    override fun e(task: Task<Any?>): Any? {
        val appSetIdClient = target as g72
        var result: Any? = task
        // A successful task is returned unchanged. Any exception that is not an ApiException, and
        // any status code not handled below, also returns the original task.
        if (!task.isSuccessful && !task.i()) {
            val exception: Exception? = task.exception
            if (exception is ApiException) {
                val statusCode = exception.b.b
                if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                    // These two codes become failed tasks carrying a readable message.
                    if (statusCode == 43000) {
                        return m9.j_2.d<Any?>(
                            Exception(
                                "Failed to get app set ID due to an internal error. Please try again later.",
                            ),
                        )
                    }
                    if (statusCode == 15) {
                        return m9.j_2.d<Any?>(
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

    fun handleUncaughtException(
        settingsProvider: cc.f_2,
        thread: Thread,
        ex: Throwable,
    ) {
        val controller = target as ub.m_2
        // Locking on the controller handles concurrent uncaught exceptions one at a time.
        synchronized(controller) {
            val message = "Handling uncaught exception \"" + ex + "\" from thread " + thread.name
            // Level 3 is Log.DEBUG.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            qd.a_2.a()
            val timestamp: Long = System.currentTimeMillis()
            val task = controller.e.a.b(ub.k_2(controller, timestamp, ex, thread, settingsProvider))
            try {
                // Exceptions from this call are logged, not rethrown, so the handler finishes
                // either way.
                d0_2.a(task)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    override fun g(value: Any?): Task<Any?> {
        val settingsData = value as cc.d_2?
        val core = target as ux2

        // Null settings still give a successful task with a null result, not a failed one.
        if (settingsData == null) {
            Log.w(
                "FirebaseCrashlytics",
                "Received null app settings at app startup. Cannot send cached reports",
                null,
            )
            return m9.j_2.e(null)
        }
        val controller = core.d as ub.m_2
        ub.m_2.a(controller)
        controller.m.g(null, controller.e.a)
        controller.q.d(null)
        return m9.j_2.e(null)
    }

    override fun c(
        v: View,
        insets: i2_2,
        initialPadding: l0_2,
    ): i2_2 {
        val dockedToolbarLayout = target as DockedToolbarLayout
        val paddingBottom: Boolean? = dockedToolbarLayout.c
        val paddingTop: Boolean? = dockedToolbarLayout.b
        // Both flags explicitly false means no padding is added and the insets pass through
        // unchanged.
        if (paddingTop != null && paddingBottom != null && !paddingTop && !paddingBottom) {
            return insets
        }

        val systemInsets = insets.a.f(655)
        val bottom: Int = systemInsets.d
        val top: Int = systemInsets.b
        val layoutParams = v.layoutParams
        // 48 and 80 are Gravity.TOP and Gravity.BOTTOM
        val defaultTop =
            if (DockedToolbarLayout.a(dockedToolbarLayout, layoutParams, 48) &&
                paddingTop == null &&
                dockedToolbarLayout.fitsSystemWindows
            ) {
                top
            } else {
                0
            }
        val defaultBottom =
            if (DockedToolbarLayout.a(dockedToolbarLayout, layoutParams, 80) &&
                paddingBottom == null &&
                dockedToolbarLayout.fitsSystemWindows
            ) {
                bottom
            } else {
                0
            }

        // An explicit flag overrides the gravity default: true adds the full inset and false adds
        // none. A null flag uses the gravity default. For example, a 48px bottom inset with a null
        // bottom flag, bottom gravity and fitsSystemWindows adds 48 to the bottom padding.
        val extraEndPadding = if (paddingBottom != null) (if (!paddingBottom) 0 else bottom) else defaultBottom
        val extraStartPadding = if (paddingTop != null) (if (!paddingTop) 0 else top) else defaultTop

        // initialPadding is changed in place, so the added values remain in that object after this
        // call.
        initialPadding.b += extraStartPadding
        initialPadding.d += extraEndPadding

        v.setPaddingRelative(
            initialPadding.a,
            initialPadding.b,
            initialPadding.c,
            initialPadding.d,
        )
        return insets
    }

    // routeToBook's kind 2, whose SectionAdapter target nothing constructs.
    fun routeToBook(book: Book) {
        when (kind) {
            2 -> (target as SectionAdapter).router.openBook(book)
        }
    }
}
