/*
 * Wraps an integer argument and a target object in a Runnable so that one action can be posted and
 * run later. The kind code, fixed at construction, decides which cast and call run performs, and
 * value is the only argument passed through. The target must have the type that the chosen kind
 * casts to, or run throws ClassCastException. Kinds 0 to 11 each have their own branch, and any
 * other code goes to the final branch.
 */
package app.playback

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.media3.session.b1_2
import androidx.media3.session.k1_2
import androidx.media3.session.t0_2
import app.billing.ScreenUtils
import app.checks.Checks
import app.events.ListenerEvent
import app.listeners.ThreadLocalHolder
import app.promo.EventDispatcher
import app.support.HandlerHolder
import app.support.LogTags
import com.zenvivex.mirelia.infrastructure.ads.AmazonAdsView
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.google.android.gms.internal.ads.r30
import com.google.android.gms.internal.ads.ux2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.mbridge.msdk.config.dynamic.utils.image.e_2
import com.my.target.e5_2
import com.my.target.y4_2
import com.my.tracker.obfuscated.i2_2
import java.util.concurrent.TimeUnit
import v1.ItemInfo
import v1.ItemHolder
import v1.ViewHolderState
import yads.qp2
import yads.wk_2

// Runs one of several deferred actions on [target], selected by [kind].
class DispatchTask(private val value: Int, private val kind: Int, private val target: Any) : Runnable {
    /**
     * This constructor always selects kind 10, so when the task runs, value is used as an index
     * into the holder's items list.
     */
    constructor(h: ItemHolder, value: Int, f: Boolean) : this(value, 10, h)
    override fun run() {
        when (kind) {
            // Value is read as whole seconds and converted to milliseconds before the seek, so 90
            // becomes a seek to 90000 ms.
            0 -> (target as MediaPlaybackController).mediaController.seekTo(
                TimeUnit.SECONDS.toMillis(value.toLong())
            )
            1 -> {
                val c = target as k1_2
                // The same key is removed from both k and l, which keeps the two collections in
                // step.
                c.k.remove(value)
                c.l.delete(value)
                val u = c.n
                // The delayed post happens only when the removal leaves k empty and the other two
                // conditions also hold, so a removal that leaves entries in k schedules nothing.
                if (u != null && u.a.c() < 5 && c.k.isEmpty()) {
                    c.m.postDelayed(b1_2(c, 1), 500L)
                }
            }
            2 -> i2_2.d(target as i2_2, value)
            3 -> (target as r30).d.onAudioFocusChange(value)
            4 -> (target as qp2).a(value)
            5 -> (target as wk_2).a(value)
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val b = target as SideSheetBehavior<View>
                // The view is read from q when the task runs and may be null, in which case this
                // branch does nothing.
                val view = b.q.get()
                if (view != null) {
                    b.z(view, value, false)
                }
            }
            7 -> (target as e5_2).b(value)
            8 -> y4_2.a_2.a(target as y4_2.a_2, value)
            9 -> {
                val a = target as AmazonAdsView
                a.webView?.let { webView ->
                    val params = (webView.layoutParams as FrameLayout.LayoutParams)
                    // Value is treated as a height in dp and converted to pixels for this view's
                    // context, so on a screen with density 2.0 a value of 50 becomes 100 px.
                    params.height = ScreenUtils.dpToPx(value.toFloat(), a.context).toInt()
                    // The params are assigned back to the web view so that the changed height
                    // takes effect.
                    webView.layoutParams = params
                }
            }
            10 -> {
                val h = target as ItemHolder
                val itemIndex = (h.items[value].info as ItemInfo).index
                val listener = h.eventSink as EventDispatcher
                listener.sendEvent(listener.eventTime(), 1033, ListenerEvent(23))
            }
            11 -> (target as ThreadLocalHolder.ListenerHolder).dispatch(value)
            else -> {
                val listener = (target as ux2).d as ViewHolderState
                val tag = LogTags.TAG
                val queue = listener.owner.listeners
                val event = t0_2(value, 8)
                // The task must run on the looper of the queue's handler, and checkState fails
                // before the counter or the queue is changed.
                Checks.checkState(Looper.myLooper() == (queue.c as HandlerHolder).handler.looper)
                // The counter is raised before the event is queued.
                queue.a++
                queue.c(e_2(17, queue, event))
                val previous = queue.e as Int?
                queue.e(value)
            }
        }
    }
}
