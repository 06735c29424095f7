/*
 * Holds one class whose behaviour is picked by kind, which only the constructors set, and whose
 * state lives in three untyped slots, primary, secondary and tertiary, that each method casts to
 * the types it expects. Each constructor fills the slots for one role: a daily scheduled task with
 * an executor, a telemetry client with its last-sent time, a brace-formatted value chain,
 * WorkManager's SystemIdInfo table, a main-thread runnable poster, a Data Matrix bit reader, a
 * back-callback delegate, a listener set with its notifier, and a line reader. A method works only
 * on a holder whose constructor stored the types it casts to. Several methods mutate the slots, so
 * a holder carries state between calls, as with the pending line of advanceLine and nextLine or
 * the fresh id after regenerateWorkSpec. The companion keeps the app set ID preferences.
 */
package app.tasks

import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.n0
import androidx.lifecycle.d1_2
import androidx.media3.session.legacy.x_2
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.R
import androidx.work.OverwritingInputMerger
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.t_2
import app.core.AppPreferences
import app.core.DialogActions
import app.dialogs.DialogListener
import app.dialogs.OfferDialog
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.s_2
import com.google.android.gms.internal.ads.c2_2
import com.google.android.gms.internal.ads.g72
import com.google.android.gms.internal.ads.zy2
import com.google.android.gms.internal.play_billing.f0_2
import com.google.android.gms.measurement.internal.zzaf
import com.google.android.gms.measurement.internal.zzom
import com.google.android.gms.measurement.internal.zzr
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.encoders.EncodingException
import com.google.zxing.FormatException
import fb.a0_2
import fb.r_2
import g9.c6_2
import g9.f7_2
import g9.g5_2
import g9.h5_2
import g9.h7_2
import g9.j5_2
import g9.k7_2
import g9.n4_2
import g9.p_2
import g9.w8_2
import g9.y8_2
import g9.z7_2
import l1.r0_2
import l4.n_2
import ld.l_2
import pk.c0_2
import pk.d0_2
import pk.h0_2
import pk.i0_2
import pk.j0_2
import app.tasks.e_2
import app.tasks.f_2
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.NoSuchElementException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

// Out of the build: the library roles (Google Analytics upload and telemetry, Remote Config fetch,
// WorkManager database and work specs, app set ID preferences, zxing Data Matrix, a media route button,
// a back-callback delegate, and an unused one-day offer branch) that the optimizer merged into
// app/tasks/ActionHolder.kt, split out unchanged; the app's role (kind 20, the promo dialog's presenter)
// stays there.
class ActionHolder : w7.a_2, r_2, i0_2, OnCompleteListener<Any?>, da.j_2, h7_2, h5_2, DialogListener, i0.e_2 {
    /**
     * Fixed at construction; b, d, l and toString branch on it. The single-purpose constructors
     * set 0, 2, 3, 5, 6, 7, 9, 10, 14, 16, 24, 26 or 29, so kinds 17 and 18 of b come only through
     * the four-argument constructor.
     */
    @JvmField
    val kind: Int
    /**
     * Role depends on the constructor: the last telemetry send time (16), the pending line (9), a
     * Data Matrix version (14), a single-thread executor (0), the notifier sharing the listener
     * set (29), and so on.
     */
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null

    /**
     * Stores all four values as given; this is the only way to build the upload-callback holders
     * that b handles under kinds 17, 18 and the default.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }


    private fun noOp() {}

    /**
     * Synchronized so the read of the last send time and the send itself are not interleaved
     * between threads. This method never writes primary; it passes elapsedRealtime to the listener
     * attached to the send.
     */
    @Synchronized
    fun logApiCall(startTimeMillis: Long, statusCode: Int, latencyMillis: Int, endTimeMillis: Long) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val lastLogged = primary as AtomicLong
        // Telemetry is sent at most once every 30 minutes
        if (lastLogged.get() == -1L || elapsedRealtime - lastLogged.get() > 1800000L) {
            val client = tertiary as g8.c_2
            val list = Arrays.asList(
                MethodInvocation(36301, statusCode, 0, startTimeMillis, endTimeMillis, null, null, 0, latencyMillis)
            )
            client.c(TelemetryData(0, list)).l(c2_2(this, elapsedRealtime))
            return
        }
    }

    override fun a(): j0_2? {
        return tertiary as d0_2?
    }

    /**
     * Called with the outcome of an upload. Kind 17 records a per-row status, kind 18 forwards
     * everything to primary, and any other kind finishes a batch from the upload queue.
     */
    override fun b(url: String?, responseCode: Int, throwable: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
        when (kind) {
            17 -> {
                val client = secondary as f7_2
                client.m()
                val row = primary as zzom
                val status: k7_2
                // 200, 204 and 304 count as success only when no throwable came with them. Any
                // other outcome becomes BACKOFF when the response code appears in a
                // comma-separated list read from configuration, and FAILURE otherwise. For
                // example, with the list "429,503", code 503 gives BACKOFF and code 500 gives
                // FAILURE.
                if ((responseCode == 200 || responseCode == 204 || responseCode == 304) && throwable == null) {
                    val log: g5_2 = (client.a as c6_2).f
                    c6_2.m(log)
                    log.n.b(row.b, "[sgtm] Upload succeeded for row_id")
                    status = k7_2.SUCCESS
                } else {
                    val log: g5_2 = (client.a as c6_2).f
                    c6_2.m(log)
                    log.i.d("[sgtm] Upload failed for row_id. response, exception", row.b, responseCode, throwable)
                    status = if ((n4_2.u.a(null) as String).split(",").contains(responseCode.toString())) {
                        k7_2.BACKOFF
                    } else {
                        k7_2.FAILURE
                    }
                }
                @Suppress("UNCHECKED_CAST")
                val result = tertiary as AtomicReference<Any?>
                val serviceClient: z7_2 = (client.a as c6_2).p()
                val rowId = row.b
                val statusInfo = zzaf(rowId, status.d(), row.g)
                serviceClient.m()
                serviceClient.n()
                val appInfo: zzr = serviceClient.C(true)
                serviceClient.A(x_2(serviceClient, appInfo, statusInfo, false, 15))
                val log: g5_2 = (client.a as c6_2).f
                c6_2.m(log)
                log.n.c(rowId, status, "[sgtm] Updated status for row_id")
                // The status is set and notifyAll is called while holding the AtomicReference's
                // own monitor, so a thread waiting on that object wakes and sees the new value.
                synchronized(result) {
                    result.set(status)
                    (result as java.lang.Object).notifyAll()
                }
                return
            }
            18 -> {
                (primary as w8_2).y(true, responseCode, throwable, body, secondary as String, tertiary as ArrayList<*>)
                return
            }
            else -> {
                val rowId = (tertiary as y8_2).a
                val service = primary as w8_2
                val appId = secondary as String
                service.b().m()
                service.l0()
                try {
                    // A null body is read as empty, so the failure log below gets an empty snippet
                    // rather than throwing.
                    val data = body ?: ByteArray(0)
                    if ((responseCode == 200 || responseCode == 204) && throwable == null) {
                        val store: p_2 = service.c
                        w8_2.U(store)
                        store.t(rowId)
                        service.a().n.c(appId, responseCode, "Successfully uploaded batch from upload queue. appId, status")
                        val network: j5_2 = service.b
                        w8_2.U(network)
                        // Only when both checks pass does it call t(appId) and return; in every
                        // other case after a success it calls N().
                        if (network.q()) {
                            val queueStore: p_2 = service.c
                            w8_2.U(queueStore)
                            if (queueStore.s(appId)) {
                                service.t(appId)
                                return
                            }
                        }
                        service.N()
                        return
                    }
                    // When there is no throwable, the log shows at most the first 32 characters of
                    // the body as UTF-8. A 500-character body is cut to 32, and a 10-character
                    // body is logged whole.
                    val text = String(data, StandardCharsets.UTF_8)
                    val snippet = text.substring(0, Math.min(32, text.length))
                    service.a().k.d(
                        "Network upload failed. Will retry later. appId, status, error", appId, responseCode,
                        throwable ?: snippet
                    )
                    val store: p_2 = service.c
                    w8_2.U(store)
                    store.y(rowId)
                    service.N()
                } finally {
                    service.u = false
                    service.O()
                }
                return
            }
        }
    }

    override fun c(): Any? {
        return null
    }

    /**
     * Every kind takes the else branch. The dialog is shown only when the
     * "offer_one_day_after_year" flag is on, with no offer or book and marked as coming from the
     * player. Primary must be a MainActivity.
     */
    override fun d() {
        when (kind) {
            else -> {
                if ((secondary as AppPreferences).isEnabled("offer_one_day_after_year")) {
                    val dialog = OfferDialog()
                    dialog.offer = null
                    dialog.statsSource = "Player service"
                    dialog.book = null
                    dialog.fromPlayer = true
                    dialog.n((primary as MainActivity).h(), dialog.dialogTag)
                }
                return
            }
        }
    }

    override fun e(): Uri? {
        return secondary as Uri?
    }

    override fun f(): Int {
        return (primary as ExtendedFloatingActionButton).Q
    }

    override fun g() {}

    override fun getDescription(): ClipDescription? {
        return tertiary as ClipDescription?
    }

    /**
     * -1 (MATCH_PARENT) takes the height from secondary, and any other non-zero value except -2 is
     * returned as it is. 0 and -2 (WRAP_CONTENT) fall back to the measured height of the button
     * held by tertiary. For example, 120 returns 120 and 0 returns the measured height.
     */
    override fun getHeight(): Int {
        val height = (primary as ExtendedFloatingActionButton).a0
        if (height == -1) {
            return (secondary as g72).height
        }
        if (height != 0 && height != -2) {
            return height
        }
        return ((tertiary as a2.j_2).b as ExtendedFloatingActionButton).measuredHeight
    }

    /**
     * Only 0 is mapped to WRAP_CONTENT (-2); every other value, -1 included, passes through. W=0
     * with a0=-1 gives (-2, -1).
     */
    override fun getLayoutParams(): ViewGroup.LayoutParams {
        val button = primary as ExtendedFloatingActionButton
        val width = button.W
        val height = button.a0
        return ViewGroup.LayoutParams(if (width == 0) -2 else width, if (height != 0) height else -2)
    }

    /**
     * Same rule as getHeight, but the fallback for 0 and -2 is tertiary's own width, not a
     * measured one.
     */
    override fun getWidth(): Int {
        val width = (primary as ExtendedFloatingActionButton).W
        if (width == -1) {
            return (secondary as g72).width
        }
        if (width != 0 && width != -2) {
            return width
        }
        return (tertiary as a2.j_2).width
    }

    override fun h(): Uri? {
        return primary as Uri?
    }

    override fun i(): h0_2? {
        return primary as c0_2?
    }

    /**
     * Synchronized on the holder. The set checked here is the same LinkedHashSet the kind-29
     * constructor gave to primary, so primary.e(0L) runs only while at least one entry is
     * registered.
     */
    @Synchronized
    fun notifyIfNotEmpty() {
        if (!(secondary as LinkedHashSet<*>).isEmpty()) {
            (primary as l_2).e(0L)
        }
    }

    /**
     * Runs the job on the single-thread executor in primary, as set by the kind-0 constructor, and
     * returns the task that the job completes.
     */
    override fun k(): Task<*> {
        val source = m9.h_2<Any?>()
        (primary as ExecutorService).execute(zy2(18, this, source))
        return source.a
    }

    /**
     * Every kind takes the else branch, so this does nothing.
     */
    override fun l() {
        when (kind) {
            else -> return
        }
    }

    /**
     * Builds a request from the current id, spec and tag set, then rotates the holder's state. The
     * returned request keeps the old id and spec object, while the holder moves on to a copy of
     * the spec under a new random id, so a second call builds a distinct request. The tag set
     * itself is shared by every request built, not copied.
     */
    fun regenerateWorkSpec(): androidx.work.p_2 {
        val id = secondary as UUID
        val spec = tertiary as j5.j_2
        val tags = primary as HashSet<*>
        val request = androidx.work.p_2()
        request.a = id
        request.b = spec
        request.c = tags
        val constraints: androidx.work.e_2 = spec.j
        // && binds tighter than ||, so content-URI triggers count only on API 24 and up, while the
        // three flags count on every API level.
        val hasUnsupportedConstraints =
            Build.VERSION.SDK_INT >= 24 && constraints.h.a.size > 0 || constraints.d || constraints.b || constraints.c
        if ((tertiary as j5.j_2).q && hasUnsupportedConstraints) {
            throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
        }
        // Each built request gets a fresh id and a copy of the spec
        secondary = UUID.randomUUID()
        val source = tertiary as j5.j_2
        // The defaults set first are all overwritten from source below; the input data and the
        // constraints are copied into new objects, so later edits to the copy leave the returned
        // request's spec untouched.
        val copy = j5.j_2()
        copy.b = androidx.work.v_2.ENQUEUED
        copy.e = androidx.work.h_2.c
        copy.f = copy.e
        copy.j = androidx.work.e_2.i
        copy.l = androidx.work.a_2.EXPONENTIAL
        copy.m = 30000L
        copy.p = -1L
        copy.r = t_2.RUN_AS_NON_EXPEDITED_WORK_REQUEST
        copy.a = source.a
        copy.c = source.c
        copy.b = source.b
        copy.d = source.d
        copy.e = androidx.work.h_2(source.e)
        copy.f = androidx.work.h_2(source.f)
        copy.g = source.g
        copy.h = source.h
        copy.i = source.i
        val sourceConstraints: androidx.work.e_2 = source.j
        val copiedConstraints = androidx.work.e_2(0)
        copiedConstraints.a = androidx.work.o_2.NOT_REQUIRED
        copiedConstraints.f = -1L
        copiedConstraints.g = -1L
        copiedConstraints.h = androidx.work.g_2()
        copiedConstraints.b = sourceConstraints.b
        copiedConstraints.c = sourceConstraints.c
        copiedConstraints.a = sourceConstraints.a
        copiedConstraints.d = sourceConstraints.d
        copiedConstraints.e = sourceConstraints.e
        copiedConstraints.h = sourceConstraints.h
        copy.j = copiedConstraints
        copy.k = source.k
        copy.l = source.l
        copy.m = source.m
        copy.n = source.n
        copy.o = source.o
        copy.p = source.p
        copy.q = source.q
        copy.r = source.r
        tertiary = copy
        // The copy's id is replaced last, so it matches the UUID now held in secondary and not the
        // id it took from source.
        copy.a = (secondary as UUID).toString()
        return request
    }

    /**
     * The context is built before the null check, but a null value writes nothing to the stream.
     */
    @Throws(IOException::class)
    fun encodeObject(value: Any?, stream: ByteArrayOutputStream) {
        val objectEncoders = secondary as HashMap<*, *>
        val context = kc.h_2(stream, objectEncoders, tertiary as HashMap<*, *>, primary as hc.c_2<*>)
        if (value == null) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val encoder: hc.a_2<Any, *>? = objectEncoders[value.javaClass] as hc.c_2<Any>?
        if (encoder == null) {
            throw EncodingException("No encoder for " + value.javaClass.toString())
        }
        encoder.a(value, context)
    }

    /**
     * Returns only the first matching row, or null when none matches. The cursor is closed and the
     * statement released on every path, including when a column lookup throws.
     */
    fun getSystemIdInfo(workSpecId: String?): j5.d_2? {
        val database: l4.i_2 = secondary as WorkDatabase_Impl
        val statement = l4.l_2.a(
            1,
            "SELECT `SystemIdInfo`.`work_spec_id` AS `work_spec_id`, `SystemIdInfo`.`system_id` AS `system_id` FROM SystemIdInfo WHERE work_spec_id=?"
        )
        if (workSpecId == null) {
            statement.c(1)
        } else {
            statement.d(1, workSpecId)
        }
        database.b()
        val cursor: Cursor = database.g(statement)
        try {
            val workSpecIdColumn = n4.a_2.a(cursor, "work_spec_id")
            val systemIdColumn = n4.a_2.a(cursor, "system_id")
            return if (cursor.moveToFirst()) {
                val string = cursor.getString(workSpecIdColumn)
                val systemId = cursor.getInt(systemIdColumn)
                j5.d_2(string, systemId)
            } else {
                null
            }
        } finally {
            cursor.close()
            statement.o()
        }
    }

    /**
     * Removes the key under owner.a's lock, then cancels the timeout without interrupting it
     * (cancel(false)), whether the task succeeded or failed.
     */
    override fun onComplete(task: Task<Any?>) {
        val owner = secondary as b8.b_2
        val key = tertiary as String
        val timeout: Future<*> = primary as ScheduledFuture<*>
        synchronized(owner.a) {
            owner.a.remove(key)
        }
        timeout.cancel(false)
    }

    /**
     * 8 is View.GONE, so a failed load hides the view held in secondary.
     */
    override fun onFailure(t: Throwable) {
        (secondary as View).visibility = 8
    }

    /**
     * Swaps the placeholder for the loaded view at the same child index, giving it the
     * placeholder's layout params and id. The throw on missing params comes before the parent is
     * changed.
     */
    override fun onSuccess(result: Any?) {
        val view = result as View
        val parent = tertiary as ViewGroup
        val placeholder = secondary as View
        val layoutParams = placeholder.layoutParams
            ?: throw IllegalStateException("The media route button placeholder missing layout params.")
        view.id = R.id.exo_media_route_button_placeholder
        view.layoutParams = layoutParams
        val indexOfChild = parent.indexOfChild(placeholder)
        parent.removeView(placeholder)
        parent.addView(view, indexOfChild)
        view.visibility = 0
        (primary as PlayerControlView).b.h(view, true)
    }

    /**
     * Primary holds at most one pending line. When it is set, the method returns true without
     * reading. Otherwise it polls the deque first, taking entries as they are, untrimmed and even
     * when blank. Only after that does it read from the reader, trimming each line and skipping
     * blank ones. For example, reader lines "  " and " a " leave "a" in primary. At end of input
     * primary is null and the result is false.
     */
    @Throws(IOException::class)
    fun advanceLine(): Boolean {
        @Suppress("UNCHECKED_CAST")
        val pending = tertiary as ArrayDeque<String>
        if (primary as String? == null) {
            if (!pending.isEmpty()) {
                primary = pending.poll()
                return true
            }
            // Skip blank lines of the reader
            var line: String
            do {
                val read = (secondary as BufferedReader).readLine()
                primary = read
                if (read == null) {
                    return false
                }
                line = read.trim { it <= ' ' }
                primary = line
            } while (line.isEmpty())
        }
        return true
    }

    /**
     * Runs the insert through the helper the kind-26 constructor stored. h() is reached only if
     * e(info) returns, while f() runs on every path.
     */
    fun insertSystemIdInfo(info: j5.d_2) {
        val database: l4.i_2 = secondary as WorkDatabase_Impl
        database.b()
        database.c()
        try {
            (tertiary as j5.b_2).e(info)
            database.h()
        } finally {
            database.f()
        }
    }

    override fun r(): Int {
        return (primary as ExtendedFloatingActionButton).P
    }

    /**
     * Taking the line clears primary, so the next call advances instead of returning the same line
     * again.
     */
    @Throws(IOException::class)
    fun nextLine(): String {
        if (!advanceLine())
            throw NoSuchElementException()
        val line = primary as String
        primary = null
        return line
    }

    override fun toString(): String {
        return when (kind) {
            // Prints secondary followed by the values of the chain in braces, starting after the
            // head node that the kind-10 constructor made. A name "Foo" with values 1 and "x"
            // prints "Foo{1, x}", and an empty chain prints "Foo{}".
            10 -> {
                val builder = StringBuilder(32)
                builder.append(secondary as String?)
                builder.append('{')
                var entry: f0_2? = (tertiary as f0_2).b
                var separator = ""
                while (entry != null) {
                    val value = entry.a
                    builder.append(separator)
                    // Wrapping the array and cutting the outer brackets prints its contents: an
                    // int array 1, 2 gives "[[1, 2]]" from deepToString, and "[1, 2]" is appended.
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf<Any>(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    entry = entry.b
                    separator = ", "
                }
                builder.append('}').toString()
            }
            else -> super.toString()
        }
    }

    /**
     * The runnable posted last is run here, then a new one for event replaces it in primary and is
     * posted at the front of the main queue, ahead of messages already waiting. Tertiary is the
     * main-thread Handler from the kind-5 constructor.
     */
    fun postLifecycleRunnable(event: androidx.lifecycle.r_2) {
        val previous = primary as d1_2?
        previous?.run()
        val lifecycleRunnable = d1_2(secondary as androidx.lifecycle.c0_2, event)
        primary = lifecycleRunnable
        (tertiary as Handler).postAtFrontOfQueue(lifecycleRunnable)
    }

    /**
     * Reads the module at the given position, wrapping negative coordinates, and marks it as read.
     */
    fun AbstractHashTableGroup(row: Int, column: Int, numRows: Int, numColumns: Int): Boolean {
        var moduleRow = row
        var moduleColumn = column
        // The row is wrapped first, and the column test then sees the shifted column. With numRows
        // 10, (14 and 7) is 6, so a row of -1 becomes 9 and the column moves by -2. The same rule
        // with numColumns applies to a negative column.
        if (moduleRow < 0) {
            moduleRow += numRows
            moduleColumn += 4 - ((numRows + 4) and 7)
        }
        if (moduleColumn < 0) {
            moduleColumn += numColumns
            moduleRow += 4 - ((numColumns + 4) and 7)
        }
        (tertiary as ae.b_2).j(moduleColumn, moduleRow)
        return (secondary as ae.b_2).b(moduleColumn, moduleRow)
    }

    /**
     * Reads eight modules in a fixed order; the first read ends up as bit 7 and the last as bit 0,
     * so the result is 0 to 255. Only (row, column) set gives 1, and only (row - 2, column - 2)
     * set gives 128.
     */
    fun computeMatrixCode(row: Int, column: Int, numRows: Int, numColumns: Int): Int {
        var code = 0
        if (AbstractHashTableGroup(row - 2, column - 2, numRows, numColumns)) code = code or 1
        code = code shl 1
        if (AbstractHashTableGroup(row - 2, column - 1, numRows, numColumns)) code = code or 1
        code = code shl 1
        if (AbstractHashTableGroup(row - 1, column - 2, numRows, numColumns)) code = code or 1
        code = code shl 1
        if (AbstractHashTableGroup(row - 1, column - 1, numRows, numColumns)) code = code or 1
        code = code shl 1
        if (AbstractHashTableGroup(row - 1, column, numRows, numColumns)) code = code or 1
        code = code shl 1
        if (AbstractHashTableGroup(row, column - 2, numRows, numColumns)) code = code or 1
        code = code shl 1
        if (AbstractHashTableGroup(row, column - 1, numRows, numColumns)) code = code or 1
        code = code shl 1
        if (AbstractHashTableGroup(row, column, numRows, numColumns)) {
            return code or 1
        }
        return code
    }

    /**
     * Binds the id to the delete statement borrowed from primary and runs it in a transaction. The
     * statement is handed back through query.c after f() on every path.
     */
    fun deleteByWorkSpecId(workSpecId: String?) {
        val database: l4.i_2 = secondary as WorkDatabase_Impl
        database.b()
        val query: n_2 = primary as j5.e_2
        val statement: r4.g_2 = query.a()
        if (workSpecId == null) {
            statement.c(1)
        } else {
            statement.d(1, workSpecId)
        }
        database.c()
        try {
            statement.m()
            database.h()
        } finally {
            database.f()
            query.c(statement)
        }
    }

    /**
     * Secondary is null below API 33, so here and in hideCallback nothing happens on older
     * devices.
     */
    fun setCallbackVisible(sign: Boolean) {
        val delegate: ia.f_2? = secondary as ia.c_2?
        delegate?.b(tertiary as ia.b_2, primary as View, sign)
    }

    fun hideCallback() {
        val delegate: ia.f_2? = secondary as ia.c_2?
        delegate?.a(primary as View)
    }


    /**
     * The scheduler runs its task at once and then every 86,400 seconds (24 × 60 × 60, one day).
     * The single-thread executor in primary is the one k() submits to.
     */
    constructor(context: Context?) {
        kind = 0
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        tertiary = scheduler
        primary = Executors.newSingleThreadExecutor()
        secondary = context
        scheduler.scheduleAtFixedRate(e_2(0, this), 0L, 24L * 60 * 60, TimeUnit.SECONDS)
    }

    constructor(context: Context, service: c6_2) {
        kind = 16
        // -1 means no telemetry has been sent yet, so logApiCall sends on its first call.
        primary = AtomicLong(-1L)
        val optionsBuilder = com.google.android.gms.common.internal.r_2(0)
        optionsBuilder.a = "measurement:api"
        val options = s_2(optionsBuilder.a)
        tertiary = g8.c_2(context, g8.c_2.k, options, c8.j_2.b)
        secondary = service
    }

    constructor(name: String?) {
        kind = 10
        // One node serves as both slots; toString walks the chain from tertiary's b.
        tertiary = f0_2()
        primary = tertiary
        secondary = name
    }

    /**
     * Pairs the database with an insert helper in tertiary and a delete query in primary;
     * getSystemIdInfo, insertSystemIdInfo and deleteByWorkSpecId depend on this layout.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 26
        secondary = database
        tertiary = j5.b_2(database, 2)
        primary = j5.e_2(database, 0)
    }

    constructor(provider: androidx.lifecycle.d0_2) {
        kind = 5
        secondary = androidx.lifecycle.c0_2(provider)
        tertiary = Handler(Looper.getMainLooper())
    }

    constructor(config: h5.g_2) {
        kind = 2
        secondary = config
        tertiary = hb.b_2.g(config.e as qk.e_2)
        primary = hb.b_2.f(config.f as qk.d_2)
    }

    /**
     * Accepts only symbols with an even row count from 8 to 144 and an even column count. It then
     * takes the first of the 30 versions whose rows and columns both match exactly, and throws
     * FormatException when none does.
     */
    @Throws(FormatException::class)
    constructor(bitMatrix: ae.b_2) {
        kind = 14
        val numRows = bitMatrix.c
        if (numRows < 8 || numRows > 144 || (numRows and 1) != 0) {
            throw FormatException.d()
        }
        val numColumns = bitMatrix.b
        if ((numColumns and 1) != 0) {
            throw FormatException.d()
        }
        val versions: Array<ee.f_2> = ee.f_2.h
        for (index in 0 until 30) {
            val version = versions[index]
            val symbolRows = version.b
            if (symbolRows == numRows) {
                val symbolColumns = version.c
                if (symbolColumns == numColumns) {
                    primary = version
                    if (bitMatrix.c != symbolRows) {
                        throw IllegalArgumentException("Dimension of bitMatrix must match the version size")
                    }
                    val regionRows = version.d
                    val regionColumns = version.e
                    val regionsDown = symbolRows / regionRows
                    val regionsAcross = symbolColumns / regionColumns
                    // Copy the data regions without their alignment patterns
                    val mapping = ae.b_2(regionsAcross * regionColumns, regionsDown * regionRows)
                    for (regionRow in 0 until regionsDown) {
                        val rowOffset = regionRow * regionRows
                        for (regionColumn in 0 until regionsAcross) {
                            val columnOffset = regionColumn * regionColumns
                            for (i in 0 until regionRows) {
                                // Each region in the symbol is two modules wider and taller than
                                // its data, with one border module on each side, and the +1 skips
                                // the leading one. With 14-column regions, region 1 reads columns
                                // 17 to 30 and writes columns 14 to 27.
                                val readRow = (regionRows + 2) * regionRow + 1 + i
                                val writeRow = rowOffset + i
                                for (j in 0 until regionColumns) {
                                    if (bitMatrix.b((regionColumns + 2) * regionColumn + 1 + j, readRow)) {
                                        mapping.j(columnOffset + j, writeRow)
                                    }
                                }
                            }
                        }
                    }
                    secondary = mapping
                    // An empty matrix the size of the mapping, where AbstractHashTableGroup
                    // records which modules have been read.
                    tertiary = ae.b_2(mapping.b, mapping.c)
                    return
                }
            }
        }
        throw FormatException.d()
    }

    /**
     * API 34 and up gets one delegate type, API 33 another, and older versions none.
     */
    constructor(backHandler: ia.b_2?, view: View?) {
        kind = 24
        val sdk = Build.VERSION.SDK_INT
        secondary = if (sdk >= 34) ia.e_2(0) else if (sdk >= 33) ia.c_2(0) else null
        tertiary = backHandler
        primary = view
    }

    constructor(
        app: hb.h_2,
        installations: pc.g_2,
        fetchHandler: ld.i_2,
        cacheClient: ld.c_2,
        context: Context,
        namespace: String,
        metadataClient: ld.n_2,
        executor: ScheduledExecutorService
    ) {
        kind = 29
        // The same set object goes to the notifier in primary, so entries it adds are what
        // notifyIfNotEmpty checks.
        val listeners = LinkedHashSet<Any?>()
        secondary = listeners
        primary = l_2(app, installations, fetchHandler, cacheClient, context, namespace, listeners, metadataClient, executor)
        tertiary = executor
    }

    constructor(context: Context?, locationManager: LocationManager?) {
        kind = 3
        primary = n0()
        secondary = context
        tertiary = locationManager
    }

    constructor(bytes: ByteArray?, source: a0_2?) {
        kind = 6
        secondary = bytes
        tertiary = null
        primary = source
    }

    /**
     * Takes the bytes and the second value from the format's k and m fields, where the other
     * kind-6 constructor takes raw bytes and leaves tertiary null.
     */
    constructor(format: r0_2, source: a0_2?) {
        kind = 6
        secondary = format.k
        tertiary = format.m
        primary = source
    }

    /**
     * Starts a spec under a new random id, with the worker's class name as its first tag and
     * OverwritingInputMerger as its input merger; regenerateWorkSpec builds requests from this
     * state.
     */
    constructor(workerClass: Class<*>) {
        kind = 7
        val set = HashSet<String>()
        primary = set
        secondary = UUID.randomUUID()
        tertiary = j5.j_2((secondary as UUID).toString(), workerClass.name)
        set.add(workerClass.name)
        (tertiary as j5.j_2).d = OverwritingInputMerger::class.java.name
    }

    /**
     * Primary starts null, so the first advanceLine call polls the deque or reads from the reader.
     */
    constructor(deque: ArrayDeque<String>?, reader: BufferedReader?) {
        kind = 9
        tertiary = deque
        secondary = reader
    }

    companion object {
        @JvmField
        var cachedInstance: ActionHolder? = null
        @JvmField
        var currentInstance: ActionHolder? = null
        @JvmField
        var lastInstance: ActionHolder? = null

        @JvmStatic
        fun getAppSetIdPreferences(context: Context): SharedPreferences {
            // Mode 0 is Context.MODE_PRIVATE.
            return context.getSharedPreferences("app_set_id_storage", 0)
        }

        @JvmStatic
        @Throws(f_2::class)
        fun isModuleSet(context: Context) {
            val preferences = getAppSetIdPreferences(context)
            val now = System.currentTimeMillis()
            // commit() writes synchronously and reports whether the write succeeded; on failure
            // the error is logged and f_2 is thrown. A null package name turns into the text
            // "null", so the message that names the package is the one used.
            if (!preferences.edit().putLong("app_set_id_last_used_time", now).commit()) {
                val packageName = (context.packageName as String?).toString()
                Log.e(
                    "AppSet",
                    if (packageName.length != 0) "Failed to store app set ID last used time for App " + packageName
                    else "Failed to store app set ID last used time for App "
                )
                throw f_2("Failed to store the app set ID last used time.")
            }
        }
    }
}
