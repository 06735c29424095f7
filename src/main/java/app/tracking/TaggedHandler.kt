/*
 * Acts as a single object for many callback interfaces, where each method casts [target] to the
 * type it needs. A handler built with one target must only be called through the methods that
 * match that target, because any other method throws a ClassCastException. The constructors and
 * companion factories pair a kind code with its target. Inside the class, registerEventListener
 * runs from the ConnectorListener constructor, and addCharRange calls addAsciiChar. The session
 * methods share the tracker's prefs: checkForegroundSession and refreshSession can set
 * sessionStartPending and then call startSession, which records the session and clears that flag.
 */
package app.tracking

import android.app.ActivityManager
import android.content.ClipDescription
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.WindowInsetsController
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.core.CorruptionException
import androidx.media3.session.u0_2
import binding.ViewLookup
import checks.Checks
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.appsflyer.AppsFlyerConversionListener
import com.google.android.gms.internal.measurement.a2_2
import com.google.android.gms.internal.measurement.m1_2
import com.google.android.gms.internal.measurement.n1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingtoolbar.FloatingToolbarLayout
import com.google.android.material.internal.k0_2
import com.google.android.material.internal.l0_2
import com.google.android.material.internal.m0_2
import com.google.android.material.navigationrail.NavigationRailView
import com.google.firebase.analytics.FirebaseAnalytics
import connector.ConnectorListener
import corruption.CorruptionRecovery
import app.bundle.BundleDataSource
import events.ListenerBridge
import http.ApiCall
import http.CancellableFuture
import http.FutureCallAdapter
import http.FutureCallback
import inputcontent.InputContentInfoApi25
import listeners.BookListener
import measurement.ConsentState
import measurement.ConsentStates
import measurement.EventInterceptor
import measurement.EventLogger
import measurement.MeasurementService
import measurement.SessionTracker
import measurement.UploadCallback
import measurement.UploadService
import media.DataSourceFactory
import media.MediaDataSource
import proto.ElementCodec
import proto.MessageReader
import proto.ProtoCodec
import serialization.MessageWriter
import shape.AdjustedCorner
import shape.CornerOperator
import shape.CornerValue
import shape.RelativeCorner
import shape.ShapedDrawable
import shared.MultiValueHolder
import subtitle.CueTimeline
import app.browse.GenreFragment
import app.billing.BillingManager
import app.billing.Logger2
import viewcompat.InsetsControllerApi30
import viewcompat.InsetsControllerLegacy
import viewcompat.InsetsListener
import viewcompat.WindowInsetsWrapper
import java.io.EOFException
import java.lang.reflect.Type
import java.net.ProtocolException
import java.util.ArrayList
import java.util.BitSet
import java.util.Collections
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared callback object; [kind] selects which of the implemented behaviours applies to [target].
 */
class TaggedHandler(@JvmField val kind: Int, @JvmField val target: Any?) :
    InsetsListener,
    EventInterceptor,
    UploadCallback,
    BillingClientStateListener,
    FutureCallAdapter,
    k0_2,
    DataSourceFactory,
    CueTimeline,
    CornerOperator,
    ProtoCodec,
    CorruptionRecovery,
    AppsFlyerConversionListener,
    BookListener {

    /**
     * The listener is stored as kind 18. A ListenerBridge wrapping this new handler is then
     * registered on source, so source must hold an a2_2 target or registerEventListener throws on
     * its cast.
     */
    constructor(source: TaggedHandler, listener: ConnectorListener) : this(18, listener) {
        source.registerEventListener(ListenerBridge(1, this))
    }

    /**
     * Kind 19 holds a new counter starting at zero.
     */
    constructor() : this(19, AtomicInteger(0))

    /**
     * Kind 24 holds the function that recover later invokes with the CorruptionException.
     */
    constructor(produceNewData: (CorruptionException) -> Any?) : this(24, produceNewData)

    /**
     * Both branches give kind 2. On SDK 30 and above the controller also gets the view assigned.
     * Older releases use the legacy controller built from the view alone.
     */
    constructor(view: View) : this(
        2,
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsControllerApi30(view).also { it.view = view }
        } else {
            InsetsControllerLegacy(view)
        }
    )

    /**
     * This wraps an existing WindowInsetsController. The Api30 controller is built without a view,
     * and only its controller field is set.
     */
    constructor(controller: WindowInsetsController) : this(
        2,
        InsetsControllerApi30(null).also { it.controller = controller }
    )

    /**
     * Kind 11. SDK 25 and above use InputContentInfoApi25. Below that, the same three values go
     * into a MultiValueHolder along with false and 22, passed as they stand.
     */
    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri?) : this(
        11,
        if (Build.VERSION.SDK_INT >= 25) {
            InputContentInfoApi25(contentUri, description, linkUri)
        } else {
            MultiValueHolder(contentUri, description, linkUri, false, 22)
        }
    )

    /**
     * TextUtils.isEmpty treats null and "" alike, so only those origins pass; any other origin
     * throws. The name argument is ignored. The params are logged under origin "auto" and event
     * "_err", stamped with the current wall-clock time.
     */
    override fun interceptEvent(origin: String?, params: Bundle?, name: String?) {
        val eventLogger = target as EventLogger
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        eventLogger.logEvent("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    companion object {
        @JvmStatic
        fun bindViews(view: View): TaggedHandler {
            // The root is cast to ConstraintLayout first, so a different root fails before any
            // lookup. missingId always holds the last id looked up, so the error names the first
            // absent view. For example, if the icon is found but primary_label is not, the message
            // names primary_label. The found views are not kept; only the layout is stored, as
            // kind 28.
            val layout = view as ConstraintLayout
            var missingId = R.id.icon
            val iconView = ViewLookup.findById(missingId, view) as ImageView?
            if (iconView != null) {
                missingId = R.id.primary_label
                val primaryLabelView = ViewLookup.findById(missingId, view) as TextView?
                if (primaryLabelView != null) {
                    missingId = R.id.secondary_label
                    val secondaryLabelView = ViewLookup.findById(missingId, view) as TextView?
                    if (secondaryLabelView != null) {
                        return TaggedHandler(28, layout)
                    }
                }
            }
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        @JvmStatic
        fun createCollectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int, hierarchical: Boolean): TaggedHandler {
            // The factory's parameter order differs from obtain. obtain takes hierarchical before
            // selectionMode, so the arguments are reordered here.
            return TaggedHandler(8, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode))
        }

        @JvmStatic
        fun fromSingleChar(str: String?): TaggedHandler {
            // Only a string of exactly one character goes to ConsentStates.fromCode. Null, empty
            // or longer input gives UNINITIALIZED, so "ab" yields UNINITIALIZED. The isEmpty test
            // short-circuits null before str!! runs.
            val strObj: ConsentState = if (TextUtils.isEmpty(str) || str!!.length > 1) ConsentState.UNINITIALIZED else ConsentStates.fromCode(str[0])
            return TaggedHandler(3, strObj)
        }
    }

    /**
     * Passes all five values unchanged to the UploadService target.
     */
    override fun onUploadResult(
        url: String?,
        responseCode: Int,
        error: Throwable?,
        body: ByteArray?,
        headers: Map<String, List<String>>?
    ) {
        (target as UploadService).handleUploadResult(url, responseCode, error, body, headers)
    }

    /**
     * This mutates initialPadding in place, then applies it to the view. For each side, the rail's
     * f, g or h flag decides when it is non-null; otherwise fitsSystemWindows decides. The start
     * side uses the right edge when m0_2.e(view) is true and the left edge otherwise. It adds the
     * larger of the system and cutout insets: system left 0 and cutout left 24 adds 24. Field c is
     * never changed. The insets are returned as given.
     */
    override fun c(
        view: View,
        insets: WindowInsetsWrapper,
        initialPadding: l0_2
    ): WindowInsetsWrapper {
        val impl = insets.impl
        val systemInsets = impl.getInsets(519)
        val cutoutInsets = impl.getInsets(128)

        val navRailView = target as NavigationRailView
        if (navRailView.f ?: navRailView.fitsSystemWindows) {
            initialPadding.b += systemInsets.top
        }
        if (navRailView.g ?: navRailView.fitsSystemWindows) {
            initialPadding.d += systemInsets.bottom
        }
        if (navRailView.h ?: navRailView.fitsSystemWindows) {
            if (m0_2.e(view)) {
                initialPadding.a += Math.max(systemInsets.right, cutoutInsets.right)
            } else {
                initialPadding.a += Math.max(systemInsets.left, cutoutInsets.left)
            }
        }
        view.setPaddingRelative(initialPadding.a, initialPadding.b, initialPadding.c, initialPadding.d)
        return insets
    }

    /**
     * Each call builds a new BundleDataSource around the same target.
     */
    override fun createDataSource(): MediaDataSource {
        return BundleDataSource(target as u0_2)
    }

    /**
     * RelativeCorner sizes are returned untouched. Any other size is wrapped with the negated
     * stroke inset, so a strokeInset of 2 gives AdjustedCorner(-2, cornerSize).
     */
    override fun transform(cornerSize: CornerValue): CornerValue {
        if (cornerSize is RelativeCorner) {
            return cornerSize
        }
        val drawable = target as ShapedDrawable
        val adjustment = -drawable.strokeInset()
        return AdjustedCorner(adjustment, cornerSize)
    }

    /**
     * The future is created before enqueue so that the callback can complete it. It is returned
     * without waiting for the call.
     */
    override fun adapt(call: ApiCall): Any {
        val future = CancellableFuture(call)
        call.enqueue(FutureCallback(future, 0))
        return future
    }

    override fun recover(exception: CorruptionException): Any? {
        @Suppress("UNCHECKED_CAST")
        return (target as (CorruptionException) -> Any?).invoke(exception)
    }

    /**
     * Elements are read until peekNext returns null, so an empty stream yields an empty list. Each
     * element is decoded by the ElementCodec target.
     */
    @Throws(EOFException::class, ProtocolException::class)
    override fun decode(reader: MessageReader): Any {
        val list = ArrayList<Any?>()
        while (reader.peekNext() != null) {
            list.add((target as ElementCodec).decode(reader))
        }
        return list
    }

    /**
     * Together with the three methods below, this forms a timeline with one event at time 0. Any
     * non-negative time returns the stored list, and a negative time returns an empty list.
     */
    override fun getCues(timeUs: Long): List<Any?> {
        @Suppress("UNCHECKED_CAST")
        return if (timeUs >= 0L) (target as List<Any?>) else Collections.emptyList()
    }

    override fun getEventTime(index: Int): Long {
        // Index 0 is the only valid index, because getEventTimeCount reports one event.
        Checks.checkArgument(index == 0)
        return 0L
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        // A negative time returns 0, since the single event at 0 is still ahead. Any time of 0 or
        // later returns -1: -5 gives 0, and 0 gives -1.
        return if (timeUs < 0L) 0 else -1
    }

    override fun responseType(): Type {
        return target as Type
    }

    /**
     * value must be a List. Each element goes through the ElementCodec target in list order,
     * mirroring decode.
     */
    override fun encode(writer: MessageWriter, value: Any?) {
        for (element in value as List<*>) {
            (target as ElementCodec).encode(writer, element)
        }
    }

    /**
     * Book changes are ignored.
     */
    override fun onBookChanged(book: Book) {}

    /**
     * Code 127 is accepted; only codes above it are rejected. The accepted code is set as a bit
     * index in the BitSet target.
     */
    fun addAsciiChar(c: Char) {
        if (c > 127.toChar()) {
            throw IllegalArgumentException("Can only match ASCII characters")
        }

        (target as BitSet).set(c.code)
    }

    /**
     * Both ends are inclusive, so 'a' to 'c' sets bits 97, 98 and 99. If start is greater than
     * end, nothing is added. A range that crosses 127 sets every bit up to 127 before addAsciiChar
     * throws.
     */
    fun addCharRange(start: Char, end: Char) {
        var c = start.code
        while (c <= end.code) {
            addAsciiChar(c.toChar())
            c++
        }
    }

    /**
     * The duplicate check and the add share one lock on the listener list, so two concurrent calls
     * cannot both add the same listener. Duplicates are found by equals against each Pair's first
     * value, and a duplicate returns early with a warning. The wrapper is created inside the lock
     * and handed out of the synchronized block.
     */
    fun registerEventListener(listener: ListenerBridge) {
        val instance = target as a2_2
        val listeners = instance.d
        val wrapper = synchronized(listeners) {
            for (i in 0 until listeners.size) {
                if (listener.equals((listeners[i] as Pair<*, *>).first)) {
                    Log.w("FA", "OnEventListener already registered.")
                    return
                }
            }
            val created = w1_2(listener)
            listeners.add(Pair(listener, created))
            created
        }
        // When g is null, the direct attempt is skipped. The listed exception types only log a
        // warning and fall through to the fallback below, while any other exception is rethrown.
        // In every case the wrapper stays in the list.
        if (instance.g != null) {
            try {
                instance.g.registerOnMeasurementEventListener(wrapper)
                return
            } catch (exception: Exception) {
                when (exception) {
                    is RemoteException,
                    is BadParcelableException,
                    is IllegalArgumentException,
                    is IllegalStateException,
                    is NetworkOnMainThreadException,
                    is NullPointerException,
                    is SecurityException,
                    is UnsupportedOperationException -> {
                        val errorMessage = "Failed to register event listener on calling thread. Trying again on the dynamite thread."
                        Log.w("FA", errorMessage)
                    }
                    else -> throw exception
                }
            }
        }
        // Fall back to registering on the measurement worker thread.
        instance.c(n1_2(instance, wrapper, 2))
    }

    /**
     * deep_link_value is preferred and af_dp is the fallback. If data is null or both keys are
     * missing, null is passed to handleDeepLink.
     */
    override fun onAppOpenAttribution(data: Map<String, String>?) {
        val app = target as MireliaApplication
        Logger2.logInfo(app, "On AppsFlyer app open attribution: $data")

        var stringValue: String? = null
        if (data != null) {
            stringValue = data["deep_link_value"]
        }
        if (stringValue == null) {
            if (data != null) {
                stringValue = data["af_dp"]
            }
        }
        val router = app.router
        router.handleDeepLink(app, stringValue)
    }

    override fun onAttributionFailure(message: String) {
        val app = target as MireliaApplication
        Logger2.logSevere(app, "On AppsFlyer attribution failure: $message")
    }

    /**
     * A disconnect is reported to the setup listener as -1.
     */
    override fun onBillingServiceDisconnected() {
        val billingManager = target as BillingManager
        billingManager.setupListener.onSetupResult(-1)
    }

    /**
     * onSetupSucceeded runs only for code 0. The setup listener still receives the code on every
     * call, after any success handling.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val billingManager = target as BillingManager
        val responseCode = billingResult.responseCode
        if (responseCode == 0) {
            billingManager.onSetupSucceeded()
        }
        billingManager.setupListener.onSetupResult(billingResult.responseCode)
    }

    override fun onConversionDataFail(message: String) {
        val app = target as MireliaApplication
        Logger2.logSevere(app, "On AppsFlyer conversion data fail: $message")
    }

    /**
     * These are hard casts, so a non-String value for either key throws. The campaign is stored
     * even when null, which overwrites any earlier value.
     */
    override fun onConversionDataSuccess(data: Map<String, Any>) {
        val mediaSource = data["media_source"] as String?
        val campaign = data["campaign"] as String?

        val application = target as MireliaApplication
        val trackingUtils = application.trackingUtils
        trackingUtils.campaign = campaign

        val context = trackingUtils.context
        if (mediaSource != null && mediaSource.isNotEmpty()) {
            FirebaseAnalytics.getInstance(context).setUserProperty("af_media_source", mediaSource)
        }
        // The campaign is read back from trackingUtils after assignment. The Firebase property is
        // set only when that value is non-empty.
        val storedCampaign = trackingUtils.campaign
        if (storedCampaign != null && storedCampaign.isNotEmpty()) {
            FirebaseAnalytics.getInstance(context).setUserProperty("af_campaign", storedCampaign)
        }
        Logger2.logInfo(application, "On AppsFlyer conversion data success: $data")

        // The safe cast skips routing when the value is missing or not a Boolean.
        val isFirstLaunch = data["is_first_launch"] as? Boolean
        if (isFirstLaunch != null && isFirstLaunch) {
            val preferences = application.prefUtils
            val preferencesKey = "pref_af_route_opened"
            val hasValue = preferences.getBoolean(preferencesKey)
            // The preference is set only when the router reports the link as handled. An unhandled
            // link can therefore be tried again on a later first-launch callback. A deep link
            // value that is not a String reaches the router as null.
            if (!hasValue) {
                var deepLinkValue = data["deep_link_value"]
                if (deepLinkValue == null) {
                    deepLinkValue = data["af_dp"]
                }

                val router = application.router
                val handled = router.handleDeepLink(application, deepLinkValue as? String)
                if (handled) {
                    application.prefUtils.putBoolean(preferencesKey, true)
                }
            }
        }
    }

    override fun onApplyInsets(
        view: View,
        insets: WindowInsetsWrapper
    ): WindowInsetsWrapper {
        // Kind 0 means a FloatingToolbarLayout target. Every other kind is treated as an
        // AppBarLayout.
        when (this.kind) {
            0 -> {
                val toolbar = target as FloatingToolbarLayout
                // Insets are copied only when at least one of the four flags is set, and
                // toolbar.a() runs only after all four fields are updated.
                val requiresPadding = toolbar.b || toolbar.d || toolbar.c || toolbar.e
                if (requiresPadding) {
                    val insetValues = insets.impl.getInsets(655)
                    toolbar.g = insetValues.bottom
                    toolbar.h = insetValues.top
                    toolbar.j = insetValues.right
                    toolbar.i = insetValues.left
                    toolbar.a()
                }
                return insets
            }
            else -> {
                val appBarLayout = target as AppBarLayout
                // Insets are kept only when the layout fits system windows; otherwise they are
                // cleared to null. The stored value and a relayout change only when this differs
                // from what is already held. Drawing is enabled only when y is set and topInset is
                // above zero.
                val newInsets =
                    if (appBarLayout.fitsSystemWindows) insets else null
                if (!Objects.equals(appBarLayout.h, newInsets)) {
                    appBarLayout.h = newInsets
                    appBarLayout.setWillNotDraw(!(appBarLayout.y != null && appBarLayout.topInset > 0))
                    appBarLayout.requestLayout()
                }
                return insets
            }
        }
    }

    /**
     * If a new session is due, the pending flag is set first. The session starts here only when
     * importance equals 100. Otherwise the flag stays set, and a later refreshSession call will
     * start the session.
     */
    fun checkForegroundSession() {
        val tracker = target as SessionTracker
        tracker.ensureWorkerThread()
        val service = tracker.service as MeasurementService
        val prefs = service.prefs
        MeasurementService.checkPrefs(prefs)
        if (prefs.shouldStartNewSession(System.currentTimeMillis())) {
            val currentPrefs = service.prefs
            MeasurementService.checkPrefs(currentPrefs)
            currentPrefs.sessionStartPending.set(true)
            val processInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(processInfo)
            if (processInfo.importance == 100) {
                val logger = service.logger
                MeasurementService.checkLogger(logger)
                logger.debug.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    override fun openBook(book: Book) {
        val fragment = target as GenreFragment
        val router = fragment.router
        router.showBook(book)
    }

    /**
     * When a new session is due, the pending flag is set and the session store is reset.
     * lastActiveTime is then always updated to time. startSession also runs when the flag was left
     * set by an earlier call.
     */
    fun refreshSession(time: Long) {
        val tracker = target as SessionTracker
        tracker.ensureWorkerThread()
        tracker.ensureInitialized()
        val service = tracker.service as MeasurementService
        val prefs = service.prefs
        MeasurementService.checkPrefs(prefs)
        if (prefs.shouldStartNewSession(time)) {
            MeasurementService.checkPrefs(prefs)
            prefs.sessionStartPending.set(true)
            service.sessionStore().resetSession()
        }
        MeasurementService.checkPrefs(prefs)
        prefs.lastActiveTime.put(time)
        if (prefs.sessionStartPending.get()) {
            startSession(time)
        }
    }

    /**
     * When the service is disabled, nothing happens, and any pending flag stays set. The session
     * id is the start time in whole seconds, so 5250 ms gives 5. The id is saved and the pending
     * flag cleared before the "_s" event is logged. The elapsed realtime is only written to the
     * debug log. The "_ssr" event is logged only when a non-empty referrer is stored.
     */
    fun startSession(startTime: Long) {
        val tracker = target as SessionTracker
        tracker.ensureWorkerThread()
        val service = tracker.service as MeasurementService
        if (service.isEnabled()) {
            val prefs = service.prefs
            MeasurementService.checkPrefs(prefs)
            prefs.lastActiveTime.put(startTime)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val logger = service.logger
            MeasurementService.checkLogger(logger)
            logger.debug.logValue(elapsedRealtime, "Session started, time")
            val sessionId = startTime / 1000L
            val eventLogger = service.eventLogger
            MeasurementService.checkEventLogger(eventLogger)
            eventLogger.setUserProperty(startTime, sessionId, "auto", "_sid")
            MeasurementService.checkPrefs(prefs)
            prefs.sessionId.put(sessionId)
            prefs.sessionStartPending.set(false)
            val params = Bundle()
            params.putLong("_sid", sessionId)
            MeasurementService.checkEventLogger(eventLogger)
            eventLogger.logInternalEvent(startTime, params, "auto", "_s")
            val referrer = prefs.referrer.read()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerParams = Bundle()
                referrerParams.putString("_ffr", referrer)
                MeasurementService.checkEventLogger(eventLogger)
                eventLogger.logInternalEvent(startTime, referrerParams, "auto", "_ssr")
            }
        }
    }
}
