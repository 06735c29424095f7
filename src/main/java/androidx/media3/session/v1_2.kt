/*
 * Runs one of several callback bodies, each reached through a different interface the class
 * implements. The constructor used sets `kind`, `target` and `index`, and each callback casts
 * `target` to the type it expects. The callback invoked must therefore match how the instance was
 * built, or the cast fails. `a` and `invoke` branch on `kind`; `accept`, `o` and `onComplete`
 * ignore it and rely only on `target` and `index`.
 */
package androidx.media3.session

import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.sidesheet.SideSheetBehavior
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import app.billing.PreferenceStore
import settings.SettingsManager
import yads.fm1
import yads.me2
import yads.mf1
import yads.zn0

class v1_2 : z1_2, o1.k_2, OnCompleteListener<Any?>, mf1, h0.s_2, o1.m_2 {
    // Selects which of the callback bodies this instance runs.
    val kind: Int
    val target: Any
    val index: Int

    constructor(index: Int, kind: Int, target: Any) {
        this.kind = kind
        this.target = target
        this.index = index
    }

    constructor(index: Int, target: q5_2, bundle: Bundle?) {
        this.kind = 1
        this.index = index
        this.target = target
    }

    constructor(index: Int, target: com.google.common.collect.t_2) {
        this.kind = 0
        this.index = index
        this.target = target
    }

    /**
     * Kind 0 installs a new item list on the controller, recomputes state from it and passes the
     * result to the listener. Any other kind passes a `q5_2` command to `instance.e.k`. Both paths
     * do nothing unless the controller is connected. Both attach the same `a2.o_2` completion
     * handler, carrying `index`.
     */
    override fun a(controller: k1_2) {
        when (kind) {
            0 -> {
                val instance: g0_2 = controller.a
                val items = target as com.google.common.collect.g_2
                if (controller.isConnected()) {
                    val previousResolved = controller.u
                    val previousDerived = controller.v
                    // `u` is rebuilt from the new list before `v`, because `a0` takes the freshly
                    // assigned `u` as input; reversing the two lines would derive `v` from the old
                    // state.
                    controller.t = com.google.common.collect.g_2.s(items)
                    controller.u = k1_2.b0(items, controller.s, controller.w, controller.z, controller.J)
                    controller.v = k1_2.a0(controller.u, controller.s, controller.J, controller.w, controller.z)
                    val unchanged = controller.u == previousResolved
                    controller.v == previousDerived
                    // The work must run on the thread of `instance.f`'s looper; the comparison
                    // result is handed to `za.s_2.p`.
                    za.s_2.p(Looper.myLooper() == instance.f.getLooper())
                    val listener: e0_2 = instance.e
                    val future: fb.x_2 = listener.e(instance, controller.v)
                    // `listener.b()` is called only when the recomputed `u` differs from the value
                    // captured before reassignment.
                    if (!unchanged) {
                        listener.b()
                    }
                    future.addListener(a2.o_2(controller, future, index, 1), fb.n_2.INSTANCE)
                }
                return
            }
            else -> {
                val command = target as q5_2
                val instance: g0_2 = controller.a
                if (controller.isConnected()) {
                    za.s_2.p(Looper.myLooper() == instance.f.getLooper())
                    val future: fb.x_2 = instance.e.k(command)
                    future.addListener(a2.o_2(controller, future, index, 1), fb.n_2.INSTANCE)
                }
                return
            }
        }
    }

    /**
     * Blocks on the future for a `c0_2` result and sends it with `sequence` through
     * `controller.d.w`. A cancelled future becomes `c0_2.b(1)`; an execution failure or interrupt
     * becomes `c0_2.b(-1)`. Each of these is logged first. A `RemoteException` while sending is
     * logged and not rethrown.
     */
    override fun accept(value: Any?) {
        val controller = target as d3_2
        val sequence = index
        val future: Future<*> = value as fb.a0_2
        var result: c0_2?
        try {
            result = future.get() as c0_2?
            za.s_2.k(result, "LibraryResult must not be null")
        } catch (e: CancellationException) {
            o1.r_2.h("MediaSessionStub", "Library operation cancelled", e)
            result = c0_2.b(1)
        } catch (e: ExecutionException) {
            o1.r_2.h("MediaSessionStub", "Library operation failed", e)
            result = c0_2.b(-1)
        } catch (e: InterruptedException) {
            o1.r_2.h("MediaSessionStub", "Library operation failed", e)
            result = c0_2.b(-1)
        }
        try {
            val callback = controller.d
            callback.w(sequence, result)
        } catch (e: RemoteException) {
            o1.r_2.h("MediaSessionStub", "Failed to send result to browser $controller", e)
        }
    }

    /**
     * Kind 4 delegates to `zn0.a`. Kind 6 reports a timeline change using `state.a`, with `index`
     * as the reason. Every other kind, including 0 and 1, reports a media item transition with
     * `index` as the reason.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            4 -> {
                zn0.a(target as fm1, index, value as me2)
                return
            }
            6 -> {
                val state = target as v1.w0_2
                (value as l1.a1_2).onTimelineChanged(state.a, index)
                return
            }
            else -> {
                val mediaItem = target as l1.o0_2
                val reason = index
                (value as l1.a1_2).onMediaItemTransition(mediaItem, reason)
                return
            }
        }
    }

    /**
     * Passes `index` to the side sheet's `w` and always returns true.
     */
    override fun o(view: View): Boolean {
        val behavior = target as SideSheetBehavior<*>
        val constant = SideSheetBehavior.y
        behavior.w(index)
        return true
    }

    /**
     * Writes `index + 1` under "pref_rate_count" whatever the task's outcome, since `task` is
     * never read; an index of 2 stores 3.
     */
    override fun onComplete(task: Task<Any?>) {
        val preferences = target as PreferenceStore
        val manager = SettingsManager.instance
        preferences.putInt(index + 1, "pref_rate_count")
    }
}
