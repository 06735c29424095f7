/*
 * Packs a deferred callback and up to three untyped arguments into one Runnable, so many callbacks
 * can be posted to an executor or handler without a class of their own. The integer type picks the
 * branch in run. Each branch casts first, second and third to the types it expects, so a caller
 * must pair each type code with arguments of matching types, or run throws ClassCastException. The
 * two typed constructors fix the code at 8 and 13. Branch 8 builds a type-10 instance itself and
 * attaches it as a listener on a future. Any code outside 0 to 28 falls to the last branch, which
 * logs personalization assignments.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.e2_2
import androidx.fragment.app.o_2
import androidx.fragment.app.p1_2
import androidx.fragment.app.w1_2
import androidx.media3.common.util.Log
import androidx.media3.session.MetadataConversions as LegacyConversions
import androidx.media3.session.c0_2
import androidx.media3.session.d3_2
import androidx.media3.session.e3_2
import androidx.media3.session.e4_2
import androidx.media3.session.g0_2
import androidx.media3.session.g5_2
import androidx.media3.session.h2_2
import androidx.media3.session.j2_2
import androidx.media3.session.j3_2
import androidx.media3.session.legacy.e0_2
import androidx.media3.session.legacy.f1_2
import androidx.media3.session.m2_2
import androidx.media3.session.n3_2
import androidx.media3.session.o2_2
import androidx.media3.session.o3_2
import androidx.media3.session.q2_2
import androidx.media3.session.q5_2
import androidx.media3.session.s5_2
import androidx.media3.session.v5_2
import androidx.media3.session.z2_2
import androidx.media3.ui.PlayerView
import androidx.media3.ui.b_2

import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Image
import com.zenvivex.mirelia.shared.ImageType
import com.appsflyer.internal.AFa1ySDK
import com.appsflyer.internal.AFd1wSDK_2 as AFd1wSDK
import com.appsflyer.internal.AFi1aSDK
import com.appsflyer.internal.AFj1sSDK
import com.google.android.gms.internal.ads.ux2
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.squareup.picasso.Picasso

import analytics.AnalyticsSink
import analytics.DefaultAnalyticsSink
import callbacks.SessionCommandCallback
import app.billing.ContentType
import app.billing.ImageSelector
import completion.CompletionSource
import config.ConfigSnapshot
import futures.BaseFuture
import futures.CallbackListener
import futures.CompletedFuture
import futures.FutureUtils
import futures.InlineExecutor
import futures.ObservableFuture
import futures.ResultFuture
import http.HttpCall
import http.HttpCallback
import http.HttpResponse
import mediadata.MediaDetails
import metrics.AppState
import metrics.GaugeEntry
import metrics.MetricRecord
import metrics.RequestEntry
import metrics.TraceEntry
import personalization.PersonalizationListener
import providers.LazyProvider
import transport.MetricTransport
import util.Utils
import app.ui.viewholders.CoverStackViewHolder

import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.appmetrica.analytics.impl.L0
import io.appmetrica.analytics.impl.b0_2
import io.appmetrica.analytics.impl.u1_2
import io.appmetrica.analytics.plugins.PluginErrorDetails

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

import kotlin.NoWhenBranchMatchedException

import org.json.JSONObject

/** Runs one of several deferred callbacks with up to three arguments, chosen by [type]. */
class ActionRunnable : Runnable {
  /**
   * Selects the branch in run; it is fixed at construction, as are the three arguments.
   */
  @JvmField val type: Int
  @JvmField val first: Any?
  @JvmField val second: Any?
  @JvmField val third: Any?

  constructor(first: Any?, second: Any?, third: Any?, type: Int) {
    this.type = type
    this.first = first
    this.second = second
    this.third = third
  }

  /**
   * Fixes the type at 8, so run reads first, second and third as the stub, the controller and the
   * result receiver.
   */
  constructor(
      first: m2_2?,
      second: d3_2?,
      third: e0_2?,
      name: String?,
  ) {
    this.type = 8
    this.first = first
    this.second = second
    this.third = third
  }

  /**
   * Fixes the type at 13, so run reads first, second and third as the controller implementation,
   * the custom action string and its extras.
   */
  constructor(
      holder: z2_2?,
      first: g0_2?,
      second: String?,
      third: Bundle?,
  ) {
    this.type = 13
    this.first = first
    this.second = second
    this.third = third
  }

  /**
   * No branch checks types before casting, so a wrong code shows up only here, on whatever thread
   * runs this.
   */
  @Suppress("UNCHECKED_CAST")
  override fun run() {
    when (this.type) {
      // Passes the error to the listener, taking index and period from the event context; third
      // may be null.
      0 -> {
        val eventContext = this.first as LoadEventContext
        (this.second as LoadEventListener)
            .onLoadError(eventContext.index, eventContext.period, this.third as Exception?)
      }
      1 -> {
        val eventContext = this.first as LoadEventContext
        (this.second as LoadEventListener)
            .onLoadData(eventContext.index, eventContext.period, this.third as LoadData?)
      }
      2 ->
          b_2.a(
              this.first as b_2, this.second as SurfaceView?, this.third as Runnable?)
      // Loads the book's SmallSquare image into the ImageView with Picasso, then sets the
      // enclosing card's aspect ratio by catalog type. When there is no such image or it has no
      // URL, loading is skipped, but the ratio is still applied.
      3 -> {
        val book: Book = this.first as Book
        val context: ImageView = this.second as ImageView
        val cardView: CoverStackViewHolder = this.third as CoverStackViewHolder
        val image: Image? = ImageSelector.findImage(book.getImages(), ImageType.SmallSquare)
        if (image != null) {
          val str1: String? = image.url
          if (str1 != null) {
            Picasso.get().load(str1).fit().centerCrop().into(context)
          }
        }
        // The ImageView's parent must be a CardView placed in a ConstraintLayout, or these casts
        // fail.
        val card: View = context.parent as CardView
        val layoutParams: ConstraintLayout.LayoutParams =
            card.layoutParams as ConstraintLayout.LayoutParams
        // E-books take the holder's cover ratio, while audiobooks and ANY take a square 1:1 ratio.
        val ratio: String =
            when (book.getCatalogType()) {
              ContentType.EBOOKS -> cardView.coverAspectRatio.toString()
              ContentType.AUDIOBOOKS,
              ContentType.ANY -> "1:1"
              else -> {
                // Any other catalog type throws, so a new content type needs its own case here.
                throw NoWhenBranchMatchedException()
              }
            }
        layoutParams.dimensionRatio = ratio
        // Assigning the params back makes the card apply the new ratio and request a layout.
        card.layoutParams = layoutParams
      }
      4 -> {
        val container = this.first as ViewGroup
        val effect = this.third as androidx.fragment.app.d_2
        // The container's transition for the view ends before the effect is passed on.
        container.endViewTransition(this.second as View?)
        effect.c.a.c(effect)
      }
      5 -> {
        val firstInfo: e2_2 = this.first as e2_2
        val transitionEffect = this.third as o_2
        p1_2.a(
            firstInfo.c,
            (this.second as e2_2).c,
            transitionEffect.o,
            transitionEffect.n,
            false)
      }
      6 -> w1_2.j(this.second as View?, this.third as Rect)
      // Builds legacy metadata from the bitmap future for the result future. A cancelled or failed
      // bitmap is logged and replaced by null, so the metadata is still delivered, just without an
      // image.
      7 -> {
        val source = this.first as ObservableFuture
        val resultFuture: BaseFuture = this.second as ResultFuture
        val metadata = this.third as MediaDetails?
        val bitmap: Bitmap? =
            try {
              FutureUtils.getDone(source) as Bitmap?
            } catch (cancellationException: CancellationException) {
              Log.w("MLSLegacyStub", "failed to get bitmap", cancellationException)
              null
            } catch (executionException: ExecutionException) {
              Log.w("MLSLegacyStub", "failed to get bitmap", executionException)
              null
            }
        resultFuture.set(LegacyConversions.a(metadata, bitmap))
      }
      8 -> {
        val sessionStub: m2_2 = this.first as m2_2
        val controller = this.second as d3_2?
        val resultReceiver = this.third as e0_2
        // If the check on sessionStub.l fails for this controller and code, the receiver gets null
        // at once and nothing else in this branch runs.
        if (!sessionStub.l.z(controller, 50004)) {
          resultReceiver.f(null)
        } else {
          val session: q2_2 = sessionStub.n
          session.v(controller)
          // The resumption future is already complete, so the type-10 listener added next can run
          // as soon as its executor allows, and the async transform feeds its outcome to the
          // receiver.
          val resumption = FutureUtils.immediateFuture(c0_2.b(-6))
          resumption.addListener(ActionRunnable(session, resumption, controller, 10), o2_2(session, 0))
          val transformed = Utils.transformAsync(resumption, h2_2(sessionStub, 0))
          transformed.addListener(j2_2(transformed, resultReceiver, 0), InlineExecutor.INSTANCE)
        }
      }
      9 -> {
        val sessionStub: m2_2 = this.first as m2_2
        val controller = this.second as d3_2?
        val value = this.third as String?
        if (sessionStub.l.z(controller, 50002)) {
          sessionStub.n.F(controller, value)
        }
      }
      // Branches 10 and 11 differ only in the declared future type: a non-null result from q2_2.G
      // goes to session.z, and a null one is dropped.
      10 -> {
        val session = this.first as q2_2
        val future = this.second as CompletedFuture
        val controller = this.third as d3_2?
        val result = q2_2.G(future) as c0_2?
        if (result != null) {
          session.z(controller, result)
        }
      }
      11 -> {
        val session = this.first as q2_2
        val future = this.second as ObservableFuture
        val controller = this.third as d3_2?
        val result = q2_2.G(future) as c0_2?
        if (result != null) {
          session.z(controller, result)
        }
      }
      12 -> {
        val session = this.first as q2_2
        val controller = this.second as d3_2
        val id = this.third as String?
        val controllerKey = controller.d
        // Removes the pairing from both session.I and session.J, which hold it in opposite
        // directions, one keyed by id and one by the controller's key.
        session.I.remove(id, controller)
        session.J.remove(controllerKey, id)
      }
      13 -> {
        val controllerImpl = this.first as g0_2
        val customAction = this.second as String?
        val extras = this.third as Bundle?
        controllerImpl.K()
        val controller = controllerImpl.d
        // Searches the controller's command list for an entry with a equal to 0 and b equal to
        // customAction; a disconnected controller searches s5_2.b instead.
        val iterator =
            (if (!controller.isConnected()) s5_2.b else controller.D()).a.elementIterator()
        var match: q5_2? = null
        while (iterator.hasNext()) {
          val command = iterator.next() as q5_2
          if (command.a == 0 && command.b == customAction) {
            match = command
            break
          }
        }
        // Only known or allowed custom commands are forwarded.
        if (match != null || androidx.media3.session.b_2.n(customAction)) {
          val sessionCommand = q5_2(extras, customAction)
          controllerImpl.K()
          // A disconnected controller gets an immediate v5_2(-100) instead of a sent command; in
          // both cases SessionCommandCallback receives the outcome.
          val pending =
              if (controller.isConnected()) {
                controller.E(sessionCommand)
              } else {
                FutureUtils.immediateFuture(v5_2(-100))
              }
          val callback = SessionCommandCallback(customAction, false)
          pending.addListener(CallbackListener(0, pending, callback), InlineExecutor.INSTANCE)
        }
      }
      14 -> {
        val stub = this.first as j3_2
        val controller = this.second as d3_2
        val keyEvent = this.third as KeyEvent?
        val legacyStub: n3_2 = stub.c as n3_2
        // If legacyStub.k accepts the controller, the key event is handled directly; otherwise a
        // message is posted through the handler with the controller's remote info.
        if (legacyStub.k(controller)) {
          legacyStub.b(keyEvent, false, false)
        } else {
          val handler: e4_2 = legacyStub.h
          val remoteInfo: f1_2 = controller.a
          handler.H(1, o3_2(handler, 8), remoteInfo, true)
        }
        // Cleared on both paths.
        stub.b = null
      }
      15 -> {
        val legacyStub = this.first as n3_2
        val callback = this.third as e3_2?
        if (!legacyStub.l()) {
          g5_2.f(legacyStub.t, callback)
        }
      }
      // Branches 16 to 18, 20 and 26 to 28 only forward their arguments to a method of the first
      // argument's class.
      16 -> AFa1ySDK.h(this.first as AFa1ySDK, this.second as Context?, this.third as Intent?)
      17 -> AFd1wSDK.d(this.first as AFd1wSDK, this.second as Throwable?, this.third as String?)
      18 -> AFj1sSDK.d(this.first as AFj1sSDK, this.second as AFi1aSDK?, this.third as Runnable?)
      19 -> {
        val service = this.first as com.google.firebase.messaging.g_2
        val intent = this.second as Intent?
        val completion = this.third as CompletionSource
        // The completion is set in finally, so anyone waiting on it is released even when
        // handleIntent throws; the exception still propagates out of run.
        try {
          service.handleIntent(intent)
        } finally {
          completion.setResult(null)
        }
      }
      20 ->
          SessionManager.b(
              this.first as SessionManager, this.second as Context?, this.third as PerfSession?)
      // Branches 21 to 23 differ only in the field set on a new MetricRecord (trace, request or
      // gauge). prepareWrite runs before the setter touches builder.instance, and then the builder
      // is dispatched with the app state.
      21 -> {
        val transport = this.first as MetricTransport
        val trace = this.second as TraceEntry?
        val appState = this.third as AppState?
        val builder = MetricRecord.newBuilder()
        builder.prepareWrite()
        MetricRecord.setTrace(builder.instance as MetricRecord, trace)
        transport.dispatch(builder, appState)
      }
      22 -> {
        val transport = this.first as MetricTransport
        val request = this.second as RequestEntry?
        val appState = this.third as AppState?
        val builder = MetricRecord.newBuilder()
        builder.prepareWrite()
        MetricRecord.setRequest(builder.instance as MetricRecord, request)
        transport.dispatch(builder, appState)
      }
      23 -> {
        val transport = this.first as MetricTransport
        val gauge = this.second as GaugeEntry?
        val appState = this.third as AppState?
        val builder = MetricRecord.newBuilder()
        builder.prepareWrite()
        MetricRecord.setGauge(builder.instance as MetricRecord, gauge)
        transport.dispatch(builder, appState)
      }
      24 -> {
        val holder = this.first as com.google.android.material.internal.i0_2
        val callback = this.second as HttpCallback
        val response = this.third as HttpResponse?
        val call = holder.c as HttpCall
        // A canceled call is reported as an IOException failure even when a response arrived, so
        // the callback never gets a response after cancellation.
        if (call.state.isCanceled()) {
          callback.onFailure(call, IOException("Canceled"))
        } else {
          callback.onResponse(call, response)
        }
      }
      25 -> {
        val holder = this.first as com.google.android.material.internal.i0_2
        val callback = this.second as HttpCallback
        // The error goes to the callback unchanged, with the call taken from holder.c.
        val error = this.third as Throwable?
        callback.onFailure(holder.c as HttpCall, error)
      }
      26 -> L0.a(this.first as L0, this.second as PluginErrorDetails?, this.third as String?)
      27 ->
          b0_2.a(
              this.first as b0_2,
              this.second as Context?,
              this.third as AppMetricaLibraryAdapterConfig?)
      28 -> (this.first as u1_2).b(this.second as Context?, this.third as AppMetricaConfig?)
      else -> {
        // Logs a personalization assignment for armKey, but only when all of these hold: a sink is
        // available, both metadata and configs are non-empty, armKey has an object in the
        // metadata, and that object has a non-empty choiceId. If any check fails, the branch ends
        // without logging.
        val listener = this.first as PersonalizationListener
        val armKey = this.second as String?
        val container = this.third as ConfigSnapshot
        val handler: ux2 = listener.handler
        val connector = (handler.c as LazyProvider).get() as AnalyticsSink?
        if (connector != null) {
          val configValues: JSONObject = container.metadata
          if (configValues.length() >= 1) {
            val rollouts: JSONObject = container.configs
            if (rollouts.length() >= 1) {
              val activeJson: JSONObject? = configValues.optJSONObject(armKey)
              if (activeJson != null) {
                val selectedVariant: String = activeJson.optString("choiceId")
                if (!selectedVariant.isEmpty()) {
                  val map = handler.d as MutableMap<String?, String?>
                  // Each assignment is logged only once per key.
                  synchronized(map) {
                    // The check and the store happen under one lock. If key k already holds choice
                    // x, two concurrent runs with x both return. A run with y replaces x and logs
                    // again.
                    if (selectedVariant == map[armKey]) {
                      return
                    }
                    map[armKey] = selectedVariant
                  }
                  // The first event carries the arm key, the arm value from configs, the
                  // personalization id, the arm index (-1 when missing) and the group; the second
                  // carries only the choice id.
                  val assignment = Bundle()
                  assignment.putString("arm_key", armKey)
                  assignment.putString("arm_value", rollouts.optString(armKey))
                  assignment.putString(
                      "personalization_id", activeJson.optString("personalizationId"))
                  assignment.putInt("arm_index", activeJson.optInt("armIndex", -1))
                  assignment.putString("group", activeJson.optString("group"))
                  val sink = connector as DefaultAnalyticsSink
                  sink.logEvent("fp", assignment, "personalization_assignment")
                  val bundle = Bundle()
                  bundle.putString("_fpid", selectedVariant)
                  sink.logEvent("fp", bundle, "_fpc")
                }
              }
            }
          }
        }
      }
    }
  }
}
