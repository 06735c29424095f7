/*
 * Wraps one target object and an integer code in a Runnable, so many small callbacks can be posted
 * without a class of their own. run casts target to the type its branch expects and calls one or a
 * few of its methods. A wrong pairing of code and target throws ClassCastException only when the
 * runnable runs. Any code outside 0 to 28 takes the last branch.
 */
package app.dispatch

import android.content.SharedPreferences
import android.util.Log
import android.view.View

import androidx.constraintlayout.helper.widget.Carousel
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.o_2
import androidx.fragment.app.p1_2
import androidx.fragment.app.p_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.n0
import androidx.media3.session.g4_2
import androidx.media3.session.p5_2
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.PlayerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.appsflyer.AFLogger
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout

import java.util.ArrayDeque
import java.util.ArrayList

import kotlin.jvm.functions.Function1

import activity.PendingRunner
import activity.QueuedAction
import playback.PlaybackCoordinator
import app.tasks.ActionHolder

/** Runs one of several small callbacks on [target], chosen by [type]. */
class TaskRunnable(@JvmField val type: Int, @JvmField val target: Any?) : Runnable {

  @Suppress("UNCHECKED_CAST")
  override fun run() {
    when (type) {
      // Releases the registration at most once: the released flag makes a repeat run do nothing.
      // The listener call is skipped when there is no listener, but removal from the owner always
      // happens on the first release.
      0 -> {
        val disposable = target as ListenerRegistration
        if (!disposable.released) {
          disposable.listener?.onRelease(disposable.token)
          disposable.owner.registrations.remove(disposable)
          disposable.released = true
        }
      }

      1 -> (target as PendingValue).complete(null)
      2 -> (target as DefaultTimeBar).d(false)
      3 -> (target as PlayerControlView).s()
      4 -> (target as PlayerView).invalidate()
      5 -> Carousel.a(target as Carousel)
      6 -> p1_2.c(4, target as ArrayList<View>)
      7 -> {
        val manager = target as o_2
        // Logs only when FragmentManager.M(2) returns true, then hands the manager to every
        // operation in manager.c.
        if (FragmentManager.M(2)) {
          Log.v("FragmentManager", "Transition for all operations has completed")
        }
        for (operation in manager.c) {
          (operation as p_2).a.c(manager)
        }
      }

      8 -> Fragment.i(target as Fragment)
      9 -> {
        for (item in (target as FragmentManager).n) {
          item.javaClass
        }
      }

      // ON_PAUSE is sent only when dispatcher.c is zero, and that case also sets d. ON_STOP is
      // sent only when b is zero and d is set, and it then sets e. So with c and b both zero, one
      // run sends ON_PAUSE and then ON_STOP, in that order.
      10 -> {
        val dispatcher = target as n0
        val registry = dispatcher.g
        if (dispatcher.c == 0) {
          dispatcher.d = true
          registry.c(Lifecycle.Event.ON_PAUSE)
        }
        if (dispatcher.b == 0 && dispatcher.d) {
          registry.c(Lifecycle.Event.ON_STOP)
          dispatcher.e = true
        }
      }

      11 -> (target as androidx.media3.session.g0_2).E()
      12 ->
          synchronized((target as g4_2).b) {
            return
          }

      13 -> (target as p5_2).c()
      14 -> (target as SwipeRefreshLayout).f()
      15 -> (target as PlaybackCoordinator).refresh()
      // Runs the pending action once and then clears it, so a repeat run finds nothing. The field
      // is cleared only after the action returns, so an exception leaves it set.
      16 -> {
        val delayTarget = target as PendingRunner
        delayTarget.pending?.let {
          it.run()
          delayTarget.pending = null
        }
      }

      17 -> QueuedAction.execute(target as QueuedAction)
      18 -> AFLogger.a(target as Function1<Any?, Unit>)
      19 -> MaterialButton.a(target as MaterialButton)
      20 -> (target as ActionHolder).setCallbackVisible(true)
      21 -> {
        val slider = target as com.google.android.material.slider.e_2
        // An index of -1 clears the active thumb before the redraw.
        slider.setActiveThumbIndex(-1)
        slider.invalidate()
      }

      22 -> (target as com.google.android.material.textfield.c_2).s(true)
      23 -> {
        val dropdownDelegate = target as com.google.android.material.textfield.j_2
        // Applies the popup's current showing state through s and stores it in m, so both reflect
        // the same reading.
        val isPopupShowing = dropdownDelegate.h.isPopupShowing
        dropdownDelegate.s(isPopupShowing)
        dropdownDelegate.m = isPopupShowing
      }

      24 -> (target as TextInputLayout).f.requestLayout()
      25 -> {
        val wrapper = target as com.google.firebase.messaging.x_2
        // Rewrites the whole queue to SharedPreferences under the queue's lock, so the stored
        // string matches the queue at that moment. Entries a and b with separator "," are stored
        // as "a,b,". commit writes synchronously.
        synchronized(wrapper.e as ArrayDeque<*>) {
          val editor = (wrapper.b as SharedPreferences).edit()
          val key = wrapper.c as String?
          // Joins the queued entries, each followed by the separator.
          val builder = StringBuilder()
          for (entry in wrapper.e as ArrayDeque<String>) {
            builder.append(entry)
            builder.append(wrapper.d as String?)
          }
          editor.putString(key, builder.toString()).commit()
        }
      }

      26 -> {
        val messageIntent = target as com.google.firebase.messaging.i0_2
        // Logs the intent's action as timed out, then calls messageIntent.b.d with null.
        Log.w(
            "FirebaseMessaging",
            "Service took too long to process intent: ${messageIntent.a.action} finishing.")
        messageIntent.b.d(null)
      }

      27 ->
          com.mbridge.msdk.config.component.common.network.connect.socket.c_2.a(
              target as com.mbridge.msdk.config.component.common.network.connect.socket.c_2)
      28 ->
          com.mbridge.msdk.config.component.info.provider.subprovider.a_2.a(
              target as com.mbridge.msdk.config.component.info.provider.subprovider.a_2)
      else ->
          com.mbridge.msdk.config.component.status.b_2.a(
              target as com.mbridge.msdk.config.component.status.b_2)
    }
  }
}
