/*
 * Routes many unrelated callback interfaces through one class, where the kind chosen at
 * construction selects the behaviour and target supplies the object acted on. The secondary
 * constructors fix the kind and usually wrap their argument first, such as an AtomicBoolean, a
 * UTF-8 stream reader or a thread pool. Each method casts target to the one type it expects, so
 * calling a method on an instance built for another kind throws ClassCastException. Only
 * onBookClick, onBookLongClick and perform check kind themselves, and each picks between two
 * target types.
 */
package app.injection

import android.app.AlertDialog
import android.app.Service
import android.app.UiModeManager
import android.content.Context
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.coordinatorlayout.widget.o
import androidx.coordinatorlayout.widget.p
import androidx.drawerlayout.widget.DrawerLayout
import com.google.common.base.Splitter as w3_2
import androidx.viewbinding.ViewBindings
import app.blockstore.BlockstoreClientImpl
import app.blockstore.BlockstoreServiceProxy
import app.blockstore.StoreBytesCallback
import app.browse.BrowseAdapter
import app.browse.GenreFragment
import app.concurrent.NamedThreadFactory
import app.crashreports.CrashReportTask
import app.crashreports.ReportController
import app.device.UiModeHolder
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener as EventCallback
import app.format.EntryJoiner
import app.futures.BaseFuture
import app.futures.FailureValue
import app.futures.FutureState
import app.futures.TaskFuture
import app.gms.ApiClient
import app.hooks.ReadinessCheck
import app.io.BufferPools
import app.io.BufferedStreamReader
import app.manifest.SegmentUri
import app.mybooks.ProductListFragment
import app.network.AdsModule
import app.network.AnalyticsModule
import app.network.BooksModule
import app.network.ContextModule
import app.network.DataModule
import app.network.IncidentStatusChecker
import app.network.NetworkModule
import app.omid.DeviceCategory
import app.omid.OutputDeviceStatus
import app.omid.utils.JsonGeometry
import app.omid.utils.OutputDeviceState
import app.reader.ReaderFragment
import app.segments.SegmentIndex
import app.settings.AppSettings
import app.tasks.TaskSource
import app.tasks.TaskStep
import app.tasks.TaskUtils
import app.text.SplitIterator
import app.text.SplitStrategy
import androidx.core.view.accessibility.AccessibilityViewCommand as ViewCommand
import listeners.BookActionListener
import app.ui.callbacks.ConsentUpdateListener
import app.ui.fragment.ActionCallbacks
import app.ads.PlayerMode
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as WindowInsetsState
import app.widget.TextViewWrapper
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.gms.auth.blockstore.StoreBytesData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.behavior.e
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.Preconditions
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared callback object: [kind] selects which behaviour a call performs and [target] is the object it acts on.
 */
class DispatchHandler(val kind: Int, val target: Any) :
    ServiceComponentBuilder, ComponentSupplier, BookActionListener, ViewCommand, InsetsListener,
    EventCallback, TaskStep, ReadinessCheck, ActionCallbacks, SegmentIndex, OnCompleteListener<Any?>,
    SplitStrategy {

    /**
     * The extra argument is not stored, so the result behaves exactly like an instance built from
     * kind and target alone.
     */
    constructor(kind: Int, extra: Any?, target: Any) : this(kind, target)

    /**
     * Builds a kind 9 handler whose target is a new AtomicBoolean holding the initial flag.
     */
    constructor(initial: Boolean) : this(9, AtomicBoolean(initial))

    constructor(view: TextView) : this(18, TextViewWrapper(view))

    /**
     * The tag is dropped, and the task becomes the target that descriptor casts to
     * CrashReportTask.
     */
    constructor(task: CrashReportTask, tag: String) : this(15, task)

    /**
     * Kind 10 wraps the stream in a UTF-8 reader, which is the target that releaseBuffer expects.
     */
    constructor(stream: InputStream) : this(10, BufferedStreamReader(stream, Charsets.UTF_8))

    /**
     * With no core threads, no thread limit and a SynchronousQueue, each submitted task goes
     * straight to an idle thread or to a newly created one. Threads idle for 60 seconds are
     * dropped.
     */
    constructor(threadFactory: NamedThreadFactory) : this(
        26,
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
    )

    companion object {
        // The layout is inflated without attaching it to parent. A missing progressBar child fails
        // fast with the resource name in the message, and the root must be a FrameLayout or the
        // cast throws.
        fun inflateProgressItem(inflater: LayoutInflater, parent: ViewGroup?): DispatchHandler {
            val root = inflater.inflate(R.layout.item_progress, parent, false)

            val progressBar: ProgressBar? = ViewBindings.findChildViewById(root, R.id.progressBar)
            if (progressBar == null) {
                val missingId: String = root.resources.getResourceName(R.id.progressBar)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }
            return DispatchHandler(6, root as FrameLayout)
        }
    }

    /**
     * Gives the reader's backing byte array back to the shared pool, so the reader must not read
     * from that buffer afterwards.
     */
    fun releaseBuffer() {
        val reader = target as BufferedStreamReader
        val pool = BufferPools.shared
        val bytes = reader.byteBuffer.array()
        pool.release(bytes)
    }

    /**
     * As the application's ComponentSupplier: builds the singleton component.
     */
    override fun get(): Any = buildComponent()

    /**
     * As the service component builder (kind 0, target the singleton component): the service is
     * checked, and build makes a service component on the singleton component.
     */
    override fun service(service: Service): ServiceComponentBuilder {
        Preconditions.checkNotNull(service)
        return this
    }

    /**
     * The service passed to service() is only null-checked and never kept, so every built
     * component depends on the singleton component alone.
     */
    override fun build(): ServiceComponent = ServiceComponentImpl(target as SingletonComponentImpl)

    /**
     * Modules the builder lacks get defaults. The application context module is set from target
     * first, so the requirement check below cannot fail.
     */
    fun buildComponent(): SingletonComponentImpl {
        val builder = ApplicationComponentBuilder(0)
        builder.contextModule = ApplicationContextModule(target as Context)
        if (builder.apiModule == null) {
            builder.apiModule = AdsModule()
        }
        if (builder.databaseModule == null) {
            builder.databaseModule = AnalyticsModule()
        }
        Preconditions.checkBuilderRequirement(builder.contextModule, ApplicationContextModule::class.java)
        if (builder.preferencesModule == null) {
            builder.preferencesModule = DataModule()
        }
        if (builder.networkModule == null) {
            builder.networkModule = NetworkModule()
        }
        if (builder.lifecycleModule == null) {
            builder.lifecycleModule = IncidentStatusChecker()
        }
        if (builder.repositoryModule == null) {
            builder.repositoryModule = BooksModule()
        }
        if (builder.sessionModule == null) {
            builder.sessionModule = ContextModule()
        }
        // The modules are passed by position, so this order must match the SingletonComponentImpl
        // constructor.
        return SingletonComponentImpl(
            builder.apiModule, builder.databaseModule, builder.contextModule, builder.preferencesModule,
            builder.networkModule, builder.lifecycleModule, builder.repositoryModule, builder.sessionModule
        )
    }

    /**
     * Cancelling an active job before clearing items and resetting currentPage to -1 means
     * loadNextPage starts from an empty list. The new loadStep is already in place when it runs.
     */
    fun resetPlayback(playWhenReady: Int) {
        val fragment = target as GenreFragment
        val viewModel = fragment.viewModel
        viewModel.loadStep = playWhenReady
        val job = viewModel.loadJob
        if (job != null && job.isActive) {
            viewModel.loadJob?.cancel(null)
        }
        viewModel.items.clear()
        viewModel.currentPage = -1
        viewModel.loadNextPage()
    }

    /**
     * Kind 2 forwards to the adapter's listener and does nothing when that listener is null. Every
     * other kind treats target as a ProductListFragment and opens the book through its navigator.
     */
    override fun onBookClick(book: Book) {
        when (kind) {
            2 -> {
                val listener = (target as BrowseAdapter).bookListener
                listener?.onBookSelected(book)
            }
            else -> {
                val router = (target as ProductListFragment).navigator
                router.openBook(book)
            }
        }
    }

    /**
     * Returns quietly when the fragment is detached or its activity is not a MainActivity.
     * Otherwise it shows the player layout if present, then requests a rewarded ad in READER mode
     * with a listener bound to that activity.
     */
    fun showReader() {
        val fragment = target as ReaderFragment
        val activity = fragment.activity
        val p: MainActivity? = if (activity is MainActivity) activity else null
        if (p == null) {
            return
        }
        val view = p.getPlayerLayout()
        if (view != null) view.visibility = View.VISIBLE
        fragment.adsManager.requestRewarded(PlayerMode.READER, ConsentUpdateListener(p))
    }

    /**
     * Returns whether the command acted, so false leaves the view untouched.
     */
    override fun perform(view: View, arguments: ViewCommand.CommandArguments?): Boolean {
        when (kind) {
            8 -> {
                val behavior = target as SwipeDismissBehavior<*>
                var dismissed = false
                if (behavior.canSwipeDismissView(view)) {
                    val isRtl = view.layoutDirection == 1
                    val direction = behavior.e
                    // When behavior.e is 0 in RTL or 1 in LTR, the view shifts left by its width,
                    // and otherwise it shifts right. For example, a 300px wide LTR view with
                    // behavior.e of 0 moves by +300.
                    val offset = if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) -view.width else view.width
                    view.offsetLeftAndRight(offset)
                    view.alpha = 0f
                    dismissed = true
                }
                return dismissed
            }
            else -> {
                val layout = target as DrawerLayout
                // Closes the drawer with animation only when it is open and its lock mode is not
                // 2, and reports true only in that case.
                if (layout.isDrawerOpen(view) && layout.getDrawerLockMode(view) != 2) {
                    layout.closeDrawer(view, true)
                    return true
                }
                return false
            }
        }
    }

    /**
     * Both actions share showReader, so they behave identically.
     */
    override fun onPrimaryAction() {
        showReader()
    }

    override fun onSecondaryAction() {
        showReader()
    }

    /**
     * Kind-independent; the target must be a MainActivity or the cast throws.
     */
    override fun onRefresh() {
        (target as MainActivity).refreshState()
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsState): WindowInsetsState {
        val impl = insets
        val layout = target as CoordinatorLayout
        // Work runs only when the insets differ from those already stored in layout.o, so repeated
        // identical dispatches do not trigger a relayout.
        if (!Objects.equals(layout.o, insets)) {
            layout.o = insets
            val hasTopInset = insets.systemWindowInsetTop > 0
            layout.p = hasTopInset
            // The layout draws itself only when there is a top inset or a background, for example
            // a 24px top inset with no background still draws. The insets are returned unconsumed,
            // so they continue to propagate.
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            if (!impl.isConsumed()) {
                for (i in 0 until layout.childCount) {
                    val child: View = layout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as CoordinatorLayout.LayoutParams).behavior != null && impl.isConsumed()) {
                        break
                    }
                }
            }
            layout.requestLayout()
        }
        return insets
    }

    override fun onBookLongClick(book: Book): Boolean {
        // Kind 2 leaves long clicks unhandled by returning false.
        if (kind == 2) {
            return false
        }

        val fragment = target as ProductListFragment
        val activity = fragment.activity
        if (activity == null) {
            return false
        }
        // Protected books must pass checkAccess with the fragment's managers before the dialog
        // appears, and failing that the click is treated as unhandled.
        if (book.isProtected()) {
            if (!book.checkAccess(activity, fragment.booksManager, fragment.preferenceStore)) {
                return false
            }
        }
        val builder = AlertDialog.Builder(activity)
        // The selected dialog item is handled by DeleteDownloadListener, which is bound to this
        // fragment and book.
        builder.setTitle(book.title).setItems(R.array.local_books_edit_dialog_items, DeleteDownloadListener(fragment, book))
        builder.show()
        return true
    }

    /**
     * Writes each entry as key=value, with joiner.separator between entries only. For example,
     * entries a to 1 and b to 2 with separator ", " give "a=1, b=2". An empty iterator appends
     * nothing, and elements that are not Map.Entry throw ClassCastException.
     */
    @Throws(IOException::class)
    fun joinEntries(builder: StringBuilder, iterator: Iterator<*>) {
        val joiner = target as EntryJoiner
        if (iterator.hasNext()) {
            val entry = iterator.next() as Map.Entry<*, *>
            builder.append(EntryJoiner.asText(entry.key))
            builder.append("=")
            builder.append(EntryJoiner.asText(entry.value))
            while (iterator.hasNext()) {
                builder.append(joiner.separator)
                val next = iterator.next() as Map.Entry<*, *>
                builder.append(EntryJoiner.asText(next.key))
                builder.append("=")
                builder.append(EntryJoiner.asText(next.value))
            }
        }
    }

    fun createDeviceState(view: View): JSONObject {
        var noOutputDevice = false
        val state = JsonGeometry.create(0, 0, 0, 0)
        val uiModeManager: UiModeManager? = UiModeHolder.uiModeManager
        // A null UiModeManager counts as OTHER. Mode type 1 maps to MOBILE and 4 to CTV.
        val category = if (uiModeManager != null) {
            when (uiModeManager.currentModeType) {
                1 -> DeviceCategory.MOBILE
                4 -> DeviceCategory.CTV
                else -> DeviceCategory.OTHER
            }
        } else {
            DeviceCategory.OTHER
        }
        // Only a CTV device consults the stored output-device status, and noOutputDevice becomes
        // true only when that status is NOT_DETECTED.
        val status = if (category != DeviceCategory.CTV) OutputDeviceStatus.UNKNOWN else OutputDeviceState.status
        when (status) {
            OutputDeviceStatus.NOT_DETECTED -> noOutputDevice = true
            else -> {}
        }
        try {
            state.put("noOutputDevice", noOutputDevice)
            return state
        } catch (e: JSONException) {
            Log.e("OMIDLIB", "Error with setting output device status", e)
            return state
        }
    }

    override fun splitIterator(splitter: w3_2, sequence: CharSequence): Iterator<*> {
        // Passes this instance as the strategy, with the split starting at index 0.
        return SplitIterator(this, splitter, sequence, 0)
    }

    /**
     * These segment-index methods describe a fixed one-segment index. Any index yields target as
     * its segment, the count is 1, the first number is 0, and time queries return 0.
     */
    override fun speed(index: Long): SegmentUri {
        return target as SegmentUri
    }

    override fun bufferedPosition(playWhenReady: Long, positionMs: Long): Long {
        return 1L
    }

    override fun segmentCount(durationUs: Long): Long {
        return 1L
    }

    override fun timeToBufferedByteOffsetUs(unitIndex: Long, timeUs: Long): Long {
        return 0L
    }

    override fun sessionId(bDelta: Long, bEnd: Long): Long {
        return 0L
    }

    override fun getUnknownTimeUs(periodDurationUs: Long, nowUs: Long): Long {
        return -9223372036854775807L
    }

    override fun getTimeUs(positionMs: Long): Long {
        return 0L
    }

    /**
     * The segment number returned is simply the index passed in, whatever the reference position.
     */
    override fun getSequenceNumberUs(referencePositionUs: Long, randomAccessIndex: Long): Long {
        return randomAccessIndex
    }

    override fun firstSegmentNumber(): Long {
        return 0L
    }

    override fun isAvailable(): Boolean {
        return true
    }

    override fun isExplicit(): Boolean {
        return true
    }

    /**
     * A null settings value is logged and answered with an already-completed task, so the chain
     * continues without sending. Otherwise the returned task completes when both the report
     * submission and the sendReports call on the worker's executor finish.
     */
    override fun descriptor(data: Any?): Task<*> {
        val settings = data as AppSettings?
        val callback = (target as CrashReportTask).controller
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            return TaskUtils.completed(null)
        }
        val prefetchRequests: Array<Task<*>> = arrayOf(
            ReportController.submitAllReports(callback),
            callback.reportManager.sendReports(null, callback.worker.executor)
        )
        return TaskUtils.whenAll(Arrays.asList(*prefetchRequests))
    }

    override fun onComplete(task: Task<Any?>) {
        val future: BaseFuture = target as TaskFuture
        // Cancellation is mirrored without interrupting, since cancel is called with false.
        if (task.isCanceled) {
            future.cancel(false)
            return
        }
        if (task.isSuccessful) {
            val result = task.result
            // A null result is stored as NULL_VALUE so that a completed future is distinguishable
            // from an unset one.
            val outcome = result ?: FutureState.NULL_VALUE
            // The compare-and-set from null lets only the first outcome win. If the future already
            // holds a value, nothing is stored and complete is not called.
            if (FutureState.HELPER.compareAndSetValue(future, null, outcome)) {
                BaseFuture.complete(future)
                return
            }
        } else {
            // A failed task must carry an exception; a missing one throws IllegalStateException.
            val exception = task.exception ?: throw IllegalStateException()
            val failure = FailureValue(exception)
            if (FutureState.HELPER.compareAndSetValue(future, null, failure)) {
                BaseFuture.complete(future)
            }
        }
    }

    override fun storeBytes(apiClient: ApiClient, completion: TaskSource) {
        val client = apiClient as BlockstoreClientImpl
        val callback: IInterface = StoreBytesCallback(completion)
        val service = client.service as BlockstoreServiceProxy
        val data: Parcelable = target as StoreBytesData
        val parcel = Parcel.obtain()
        // The parcel follows the Binder interface layout: the interface token, then the callback
        // binder, then 1 marking a non-null parcelable, followed by that parcelable's fields.
        parcel.writeInterfaceToken("com.google.android.gms.auth.blockstore.internal.IBlockstoreService")
        parcel.writeStrongBinder(callback.asBinder())
        parcel.writeInt(1)
        data.writeToParcel(parcel, 0)
        service.sendRequest(10, parcel)
    }

}
