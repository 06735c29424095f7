/*
 * Gathers many unrelated single-method callbacks in one class. The constructor stores a kind
 * number and a target object, and each interface method casts target to the type it expects, then
 * delegates to it or acts on it. Methods shared by several behaviours (c, construct, onComplete
 * and the a overload taking k1_2) branch on kind, so kind and target must be paired to match when
 * an instance is built. A mismatched pair fails with ClassCastException on the first call. Nothing
 * is stored beyond the two constructor values.
 */
package app.dispatch

import android.content.ClipData
import android.content.Intent
import android.media.MediaController
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log
import android.view.inputmethod.InputConnection
import android.widget.TextSwitcher

import androidx.appcompat.widget.AppCompatEditText
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.session.a5_2
import androidx.media3.session.c2_2
import androidx.media3.session.c5_2
import androidx.media3.session.d3_2
import androidx.media3.session.e5_2
import androidx.media3.session.g5_2
import androidx.media3.session.k1_2
import androidx.media3.session.l5_2
import androidx.media3.session.n3_2
import androidx.media3.session.q2_2
import androidx.media3.session.u5_2
import androidx.media3.session.v5_2
import androidx.media3.session.x5_2
import androidx.media3.session.z1_2

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zenvivex.mirelia.MireliaApplication
import com.google.android.gms.internal.ads.d92
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.my.target.ads.BaseInterstitialAd
import com.my.target.t4_2
import com.my.tracker.obfuscated.b3_2
import com.my.tracker.obfuscated.l2_2
import com.my.tracker.obfuscated.m0_2
import com.my.tracker.obfuscated.z2_2
import com.yandex.div.core.view2.divs.widgets.DivPagerView
import com.yandex.div.internal.widget.indicator.PagerIndicatorView

import app.ads.AdRequestFactory
import app.billing.AppStartupManager
import app.billing.MessageLogger
import app.checks.Checks
import app.concurrent.FutureAdapter
import app.concurrent.FutureResolver
import app.content.ContentInfoBuilder
import app.content.ContentReceivers
import app.content.LegacyContentInfoBuilder
import app.content.PlatformContentInfoBuilder
import app.coroutines.DeferredJob
import app.functional.Combiner
import app.functional.ConverterHolder
import app.functional.Transforms
import app.futures.ImmediateFuture
import app.ime.CommittedContent
import app.imeimpl.CommittedContentImpl
import app.interop.CompletionForwarder
import app.support.Consumer
import app.support.PlayerLog
import app.ui.viewholders.DescriptionViewHolder

import java.lang.reflect.Constructor
import java.util.concurrent.ScheduledFuture

/**
 * Shared callback; [kind] selects which behaviour applies to [target].
 */
class DispatchCallback(
    val kind: Int,
    val target: Any?,
) :
    Consumer<Any?>,
    MessageLogger,
    Combiner,
    z1_2,
    c5_2,
    a5_2,
    com.google.android.material.internal.y_2,
    OnCompleteListener<Any?>,
    ObjectConstructor<Any?>,
    com.my.target.l_2.b_2,
    z2_2,
    SkuDetailsResponseListener,
    com.my.tracker.obfuscated.e0_2.c_2,
    AdRequestFactory,
    DivPagerView.OnItemsUpdatedCallback,
    FutureResolver<Any?> {
    /**
     * Forwards both arguments to the BaseInterstitialAd held in target, narrowing the first
     * argument to t4_2.
     */
    override fun a(t: com.my.target.t_2?, m: com.my.target.m_2?) {
        (target as BaseInterstitialAd).a(t as t4_2?, m)
    }

    /**
     * The roles are reversed: the consumed value is the listener and target is the event handed to
     * it, so target may be null but parameter may not.
     */
    override fun accept(parameter: Any?) {
        (parameter as DispatchListener).onEvent(target as DispatchEvent?)
    }

    /**
     * Scores a codec for the format held in target. The result is 1 only when the codec name
     * matches a candidate name and both capability checks pass, otherwise 0.
     */
    override fun b(parameter: Any?): Int {
        val format = target as androidx.media3.common.a_2
        val codecInfo = parameter as androidx.media3.exoplayer.mediacodec.a_2
        val name = codecInfo.b
        // The candidates are the format's n field and the name that MediaCodecUtil.c derives from
        // the format. A name that matches neither is rejected before any capability check runs.
        if (name != format.n && name != MediaCodecUtil.c(format)) {
            return 0
        }
        // A matching name that fails either check still falls through to 0.
        if (codecInfo.c(format, false) && codecInfo.d(format)) {
            return 1
        }
        return 0
    }

    /**
     * Kinds 7 and 8 delegate to n3 with target as the extra argument. Every other kind treats
     * target as an a5_2 callback and returns ImmediateFuture.EMPTY whether or not any work ran.
     */
    override fun c(n3: n3_2, d3: d3_2, i: Int): Any? {
        when (kind) {
            7 -> {
                return n3.n(d3, target as com.google.common.collect.g_2<*>?)
            }
            8 -> {
                // Kind 8 needs n3 to be a q2_2, otherwise the cast throws.
                return (n3 as q2_2).B(d3, target as c2_2?)
            }
            else -> {
                val callback = target as a5_2
                // The callback and e5_2.T2 run only when n3.l() is false.
                if (!n3.l()) {
                    callback.e(n3.t, d3)
                    e5_2.T2(n3, d3, i, v5_2(0))
                }
                return ImmediateFuture.EMPTY
            }
        }
    }

    /**
     * Kind 17 builds objects from the Constructor held in target. Any other kind treats target as
     * a Class.
     */
    override fun construct(): Any? = when (kind) {
        17 -> ConstructorConstructor.s(target as Constructor<*>?)
        else -> {
            ConstructorConstructor.e(target as Class<*>?)
        }
    }

    /**
     * A null link is ignored. The literal imob:details expands the description in place, and any
     * other link is handed to the main activity.
     */
    override fun onLinkClick(s: String?) {
        val vh = target as DescriptionViewHolder
        if (s != null) {
            if ("imob:details" == s) {
                // Marks the holder as showing its full text, then puts that text into the view.
                // The cast throws if the binding's description view is not a TextSwitcher.
                vh.textShown = true
                (vh.binding.descriptionView as TextSwitcher).setText(vh.text)
            } else {
                // getMainActivity may return null, and then the link is dropped without effect. A
                // fixed label is passed along with the link.
                val activity = MireliaApplication.getMainActivity()
                activity?.routeTo(s, "author_description_link")
            }
        }
    }

    /**
     * d3 is ignored. The unchecked cast means a consumer that expects another type fails only
     * inside accept.
     */
    override fun e(l5: l5_2, d3: d3_2) {
        @Suppress("UNCHECKED_CAST")
        (target as Consumer<Any?>).accept(l5)
    }

    /**
     * Builds a d92 from target's converter, obj1 and the constants 2 and false, then applies it
     * with Transforms.transform to obj2, which must be a List or null.
     */
    override fun combine(obj1: Any?, obj2: Any?): Any? {
        val converter = (target as ConverterHolder).converter
        return Transforms.transform(obj2 as List<*>?, d92(converter, obj1, 2, false))
    }

    /**
     * Registers a CompletionForwarder holding both the completer and the job on the job's
     * completion. The returned string is a fixed value, not the job's result.
     */
    override fun attachCompleter(completer: FutureAdapter.Completer<Any?>): Any? {
        val deferred = target as DeferredJob
        deferred.invokeOnCompletion(CompletionForwarder(completer, deferred))
        return "Deferred.asListenableFuture"
    }

    /**
     * Inserts content committed by an IME into the EditText held in target. Returns true only when
     * ContentReceivers.performReceive returns null.
     */
    override fun onCommitContent(inputContentInfo: CommittedContent, i: Int, bundle: Bundle?): Boolean {
        val editText = target as AppCompatEditText

        var opts = bundle
        // On API 25 and above, when the IME set the read-permission grant flag, permission is
        // requested before the URI is used. If the request throws, the method returns false and
        // nothing is inserted.
        if (Build.VERSION.SDK_INT >= 25 && (i and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (inputContentInfo.impl as CommittedContentImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            // The unwrapped object is stored under a fixed key in a copy of the extras, so the
            // caller's bundle is not changed. A null bundle is replaced by a new empty one.
            val info = (inputContentInfo.impl as CommittedContentImpl).unwrap() as Parcelable
            opts = if (bundle == null) Bundle() else Bundle(bundle)
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }

        val content = inputContentInfo.impl as CommittedContentImpl
        val clip = ClipData(content.getDescription(), ClipData.Item(content.getContentUri()))
        // API 31 and above use the platform builder, and older versions fill a legacy builder's
        // fields directly. Both use source 2 and get the same link URI and extras.
        val builder: ContentInfoBuilder = if (Build.VERSION.SDK_INT >= 31) {
            PlatformContentInfoBuilder(clip, 2)
        } else {
            LegacyContentInfoBuilder().also {
                it.clip = clip
                it.source = 2
            }
        }
        builder.setLinkUri(content.getLinkUri())
        builder.setExtras(opts)

        return ContentReceivers.performReceive(editText, builder.build()) == null
    }

    override fun i() {
        PagerIndicatorView.a(target as PagerIndicatorView)
    }

    /**
     * Kinds 14, 15 and 16 ignore the task and act only on target, while kind 20 also passes the
     * task on. Any other kind treats target as an AppStartupManager.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            14 -> com.google.firebase.messaging.g0_2.b(target as Intent?)
            15 -> (target as com.google.firebase.messaging.i0_2).b.d(null)
            // cancel(false) does not interrupt an action that is already running. It only stops
            // one that has not started.
            16 -> (target as ScheduledFuture<*>).cancel(false)
            20 -> com.my.tracker.obfuscated.i0_2.b_2.b(target as com.my.tracker.obfuscated.i0_2.c_2?, task)
            else -> {
                val tmp = target as AppStartupManager
                // The ids list is replaced only when the task succeeded.
                if (task.isSuccessful) {
                    val countries = tmp.firebaseApp.e("web_rewarded_countries")
                    // The value is split on commas and each entry is trimmed, so "US, DE" becomes
                    // the list US, DE.
                    tmp.adsProvidersManager.ids = countries.split(",").map { cc -> cc.trim() }
                }
            }
        }
    }

    /**
     * Passes the billing result and the SKU list, which may be null, to m0_2.a with target as the
     * first argument.
     */
    override fun onSkuDetailsResponse(op: BillingResult, oi: MutableList<SkuDetails>?) {
        m0_2.a(target as m0_2?, op, oi)
    }

    /**
     * Narrows the three untyped values and forwards them to target's b. An argument of any other
     * type throws ClassCastException.
     */
    override fun a(f1: Any?, f2: Any?, l: Any?) {
        (target as l2_2).b(
            f1 as com.my.tracker.obfuscated.q2_2?, f2 as Boolean?, l as b3_2?
        )
    }

    override fun a(p0: MutableList<Any?>?) {
        (target as com.my.tracker.obfuscated.n0).b(p0)
    }

    /**
     * Kind 4 applies a connection result to the controller. Kind 5 may replace the stored info
     * with a newer one, and any other kind applies a new extras Bundle.
     */
    override fun a(controller: k1_2) {
        when (kind) {
            4 -> {
                val client = target as androidx.media3.session.k_2
                val token = controller.e
                val instance = controller.a
                // A non-null E means a result was already applied. A second result is logged and
                // instance.E() is called without changing state.
                if (controller.E != null) {
                    PlayerLog.warn("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or" + " malicious app.")
                    instance.E()
                    return
                }
                val extras = client.i
                // Fields are copied from the client in this order. z is derived from x and y and
                // must be set before u and v, which read it.
                controller.E = client.c
                controller.r = client.d
                controller.w = client.e
                controller.x = client.f
                controller.y = client.g
                controller.z = k1_2.K(controller.x, controller.y)
                controller.s = client.k
                controller.t = client.l
                // u depends on t, s, w, z and the extras, and v depends on u, so these assignments
                // must keep their order.
                controller.u =
                    k1_2.b0(controller.t, controller.s, controller.w, controller.z, extras)
                controller.v = k1_2.a0(
                    controller.u, controller.s, extras, controller.w, controller.z
                )
                // Only buttons whose command exists and has a equal to 0 are added, keyed by the
                // command's b.
                val builder = com.google.common.collect.j_2.a_2()
                for (j in client.n.indices) {
                    val button = client.n[j] as androidx.media3.session.b_2
                    val sessionCommand = button.a
                    if (sessionCommand != null && sessionCommand.a == 0) builder.d(
                        sessionCommand.b,
                        button
                    )
                }
                builder.a(true)
                controller.q = client.j
                var sessionToken = client.m
                // If the client sent no token, one is taken from token.a.g(). A MediaController is
                // created only when some token is available.
                if (sessionToken == null) sessionToken = token.a.g()
                if (sessionToken != null) controller.F = MediaController(controller.d, sessionToken)
                try {
                    // Linking to the binder's death must succeed before the connection is
                    // recorded. On RemoteException, instance.E() is called and n, J and D() are
                    // skipped.
                    client.c.asBinder().linkToDeath(controller.g, 0)
                } catch (ex: RemoteException) {
                    instance.E()
                    return
                }
                controller.n = x5_2(
                    token.a.getUid(), client.a, client.b,
                    token.a.getPackageName(), client.c, client.h,
                    sessionToken
                )
                controller.J = extras
                instance.D()
            }
            5 -> {
                val info = target as u5_2
                // Updates happen only while connected and with k empty. The stored value is
                // replaced only when the incoming c is larger and g5_2.a accepts the pair: a
                // stored c of 3 can give way to 5, but never to 3.
                if (controller.isConnected() && controller.k.isEmpty()) {
                    val oldInfo = controller.q.c
                    if (oldInfo.c < info.c && g5_2.a(info, oldInfo)) {
                        controller.q = controller.q.h(info)
                    }
                }
            }
            else -> {
                val bundle = target as Bundle
                // Nothing changes when the controller is not connected.
                if (controller.isConnected()) {
                    // The old u and v are kept so it can be told afterwards whether recomputing
                    // them from the new extras changed either one.
                    val oldCommands = controller.u
                    val oldLp = controller.v
                    controller.J = bundle
                    controller.u = k1_2.b0(controller.t, controller.s, controller.w, controller.z, bundle)
                    controller.v = k1_2.a0(
                        controller.u,
                        controller.s,
                        controller.J,
                        controller.w,
                        controller.z
                    )
                    val updateCommands = controller.u != oldCommands
                    val notifyLayout = controller.v != oldLp
                    val instance = controller.a
                    // The rest must run on the looper of instance.f, which Checks.checkState
                    // enforces.
                    Checks.checkState(Looper.myLooper() == instance.f.getLooper())
                    val eventLoop = instance.e
                    // eventLoop.b() is called only when the recomputed u differs from the previous
                    // value.
                    if (updateCommands) {
                        eventLoop.b()
                    }
                }
            }
        }
    }
}
