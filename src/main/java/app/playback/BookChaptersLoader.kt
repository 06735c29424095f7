/*
 * Packs many unrelated suspend bodies into one function object: each constructor fixes a variant
 * number and up to four captured values, and invoke casts those values back and runs only the
 * branch that number selects. The branches refresh a playback service's browsable media items, run
 * a block under a mutex, plumb flows for sharing and combining, load a book or its chapters into a
 * view model's flow, and perform a JSON GET request. Since variant is a val, an instance always
 * runs the same branch. The caller must pass the input type that branch casts to.
 */
@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.playback

import android.os.SystemClock
import android.text.TextUtils
import androidx.media3.session.c0_2
import androidx.media3.session.c2_2
import androidx.media3.session.d3_2
import androidx.media3.session.p2_2
import bookinfo.BookViewModel
import chapterlist.ChaptersViewModel
import com.zenvivex.mirelia.infrastructure.models.BookResponse
import com.zenvivex.mirelia.infrastructure.models.BooksResponse
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.player.PlaybackService
import app.billing.ContentType
import common.Logger
import app.paging.b2_2
import app.paging.e2_2
import app.paging.g1_2
import app.paging.l0_2
import app.paging.l1_2
import app.paging.q4_2
import app.paging.s1_2
import app.paging.u2_2
import app.paging.x1_2
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException
import javax.net.ssl.HttpsURLConnection
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.internal.NO_VALUE
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import network.JsonRequest
import org.json.JSONObject

/** Suspend block whose work is picked by [variant]; the other fields hold the values it captured. */
class BookChaptersLoader private constructor(
    val variant: Int,
    val subject: Any?,
    val source: Any?,
    val target: Any?,
    val payload: Any?
) : suspend (Any?) -> Any? {

    /**
     * Variant 2 stores the lifecycle in source, the state in target and the block in payload.
     * invoke then expects a CoroutineScope as its input.
     */
    constructor(
        lifecycle: androidx.lifecycle.t_2,
        state: androidx.lifecycle.s_2,
        block: Function2<*, *, *>
    ) : this(2, null, lifecycle, state, block)

    /**
     * Variant 4 keeps the two flows in source and target and the combiner in payload. Its input
     * must be a q4_2.
     */
    constructor(first: Flow<*>, second: Flow<*>, combiner: l1_2) : this(4, null, first, second, combiner)

    /**
     * Variant 7 handles one SharingCommand. Variant 8 builds one of these per command, so an
     * initialValue of NO_VALUE makes STOP_AND_RESET_REPLAY_CACHE clear the replay cache instead of
     * emitting.
     */
    constructor(upstream: Flow<*>, shared: MutableSharedFlow<*>, initialValue: Any?) :
        this(7, null, upstream, shared, initialValue)

    /**
     * Variant 6 runs the block in a child coroutine that feeds a channel, and forwards every
     * element to the collector.
     */
    constructor(collector: FlowCollector<*>, block: Function2<*, *, *>) : this(6, null, null, collector, block)

    /**
     * Variant 3 collects the upstream through the handler and emits to the collector given as
     * input.
     */
    constructor(upstream: Flow<*>, handler: x1_2) : this(3, null, null, upstream, handler)

    /**
     * Variant 8 keeps the sharing policy in subject and decides when variant 7 handlers run.
     */
    constructor(
        started: SharingStarted,
        upstream: Flow<*>,
        shared: MutableSharedFlow<*>,
        initialValue: Any?
    ) : this(8, started, upstream, shared, initialValue)

    /**
     * Captures only payload. Variants 5 and 9 and the fallback branch, taken by any unlisted
     * number, read nothing else.
     */
    constructor(captured: Any?, variant: Int) : this(variant, null, null, null, captured)

    /**
     * Used by branches that need several values. Variant 0 reads service, parent id, browser and
     * params. Variant 10 reads request, headers, success callback and error callback.
     */
    constructor(subject: Any?, source: Any?, target: Any?, payload: Any?, variant: Int) :
        this(variant, subject, source, target, payload)

    /**
     * Variant 1 holds the mutex in target and the block in payload.
     */
    constructor(mutex: Mutex, block: Function2<*, *, *>) : this(1, null, null, mutex, block)

    /**
     * The meaning of input depends on variant. Branch 0 returns the c0_2 it builds. Every other
     * branch returns Unit.
     */
    override suspend fun invoke(input: Any?): Any? {
        return when (variant) {
            0 -> {
                val parentId = source as String
                val service = subject as PlaybackService
                // A failed getBooks becomes null through getOrNull. The list then falls back to
                // empty, so mediaItems is replaced by an empty list rather than kept.
                val response = service.apiInterface
                    .getBooks(parentId, ContentType.AUDIOBOOKS.toString())
                    .getOrNull() as BooksResponse?
                val list = response?.books
                service.mediaItems = PlaybackService.buildMediaItems(service, list ?: emptyList())
                val session = service.getLibrarySession()
                var browser: d3_2? = target as d3_2
                val items = service.mediaItems
                // Null mediaItems counts as size 0.
                val size = items?.size ?: 0
                val params = payload as c2_2
                // Notifies the browser that the children of parentId changed
                za.s_2.g(!TextUtils.isEmpty(parentId))
                za.s_2.g(size >= 0)
                val impl = session.a
                // The browser is notified unless impl.A is true, impl.k(browser) is true and
                // impl.g() returns null. When g() runs and returns non-null, that value replaces
                // browser before the notification.
                if (!impl.A || !impl.k(browser) || impl.g().also { browser = it } != null) {
                    impl.c(browser, p2_2(size, params, parentId))
                }
                // The result is stamped with the current elapsedRealtime.
                c0_2(0, SystemClock.elapsedRealtime(), params, null, null, 1)
            }

            1 -> {
                (target as Mutex).withLock {
                    coroutineScope(LaunchedBlock(payload, null, 4) as suspend CoroutineScope.() -> Any?)
                }
                Unit
            }

            2 -> {
                val scope = input as CoroutineScope
                // Main.immediate skips a redispatch when the caller is already on the main thread.
                // The incoming scope is handed to q0_2 together with the lifecycle, state and
                // block.
                withContext(
                    Dispatchers.Main.immediate,
                    androidx.lifecycle.q0_2(
                        source as androidx.lifecycle.t_2,
                        target as androidx.lifecycle.s_2,
                        scope,
                        payload as Function2<Any?, Any?, Any?>,
                        null
                    ) as suspend CoroutineScope.() -> Any?
                )
                Unit
            }

            3 -> {
                val collector = input as FlowCollector<Any?>
                // The ref is created once per collection and shared with l0_2 across all upstream
                // emissions.
                val latest = Ref.ObjectRef<Any?>()
                latest.element = null
                // Collectors receive a null first, before the upstream has emitted anything.
                collector.emit(null)
                (target as Flow<Any?>).collect(l0_2(latest, payload as x1_2, collector))
                Unit
            }

            4 -> {
                val scope = input as q4_2
                // Starts at 2, one count for each input flow.
                val remaining = AtomicInteger(2)
                val emitter = com.google.firebase.messaging.x_2(b2_2(scope, null, payload as l1_2))
                val job = Job()
                val flows = arrayOf(source as Flow<Any?>, target as Flow<Any?>)
                var index = 0
                // Each child gets its position, 0 for source and 1 for target. All children are
                // launched under one Job, so cancelling that Job stops both.
                for (flow in flows) {
                    scope.launch(
                        job,
                        block = e2_2(flow, remaining, scope, emitter, index, null) as suspend CoroutineScope.() -> Unit
                    )
                    index++
                }
                // Hands the shared Job to the scope through g1_2 with argument 1.
                scope.a(g1_2(1, job))
                Unit
            }

            5 -> {
                val collector = input as FlowCollector<Any?>
                val holder = (payload as u2_2).i
                // The state is read while holding the holder's mutex, and only a single value is
                // emitted.
                val state = holder.a.withLock { holder.b.j.d() }
                collector.emit(s1_2(state, null))
                Unit
            }

            6 -> {
                val scope = input as CoroutineScope
                val channel = Channel<Any?>()
                val job = scope.launch(
                    block = LaunchedBlock(channel, payload as Function2<Any?, Any?, Any?>, null)
                        as suspend CoroutineScope.() -> Unit
                )
                // The loop ends only when the channel is closed. The producer job is cancelled
                // afterwards in case it is still running.
                for (element in channel) {
                    (target as FlowCollector<Any?>).emit(element)
                }
                job.cancel()
                Unit
            }

            7 -> {
                val shared = target as MutableSharedFlow<Any?>
                when (input as SharingCommand) {
                    // START collects upstream into shared and suspends until upstream completes.
                    // It also stops when collectLatest in branch 8 cancels it because a new
                    // command arrived.
                    SharingCommand.START -> (source as Flow<Any?>).collect(shared)
                    // Nothing to do here, because the running START collection is already
                    // cancelled by collectLatest when STOP arrives.
                    SharingCommand.STOP -> {}
                    SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                        if (payload === NO_VALUE) {
                            shared.resetReplayCache()
                        } else {
                            // A real initial value is re-emitted instead of clearing the cache.
                            shared.tryEmit(payload)
                        }
                    }
                }
                Unit
            }

            8 -> {
                val started = subject as SharingStarted
                val upstream = source as Flow<Any?>
                val shared = target as MutableSharedFlow<Any?>
                when {
                    // Eagerly starts collecting at once and never stops.
                    started === SharingStarted.Eagerly -> upstream.collect(shared)
                    started === SharingStarted.Lazily -> {
                        // Waits for the first subscriber before collecting
                        shared.subscriptionCount.first { it > 0 }
                        upstream.collect(shared)
                    }
                    else -> started.command(shared.subscriptionCount)
                        .distinctUntilChanged()
                        .collectLatest { BookChaptersLoader(upstream, shared, payload).invoke(it) }
                }
                Unit
            }

            9 -> {
                val viewModel = payload as BookViewModel
                val bookFlow = viewModel.bookFlow
                val result = viewModel.apiInterface.getBook(viewModel.book.id)
                // A Result is either success or failure, so at most one of the two emission paths
                // runs.
                if (result.isSuccess) {
                    val response = result.getOrNull() as BookResponse
                    // A successful reply without a book still emits null, the same as a failure.
                    if (response.book == null) {
                        bookFlow.emit(null)
                    } else {
                        val book = response.book!!
                        // The book is stored on the view model and saved before it is emitted, so
                        // collectors see the already updated state.
                        viewModel.book = book
                        viewModel.bookStorage.saveBook(book)
                        viewModel.bookFlow.emit(response.book)
                    }
                }
                if (result.exceptionOrNull() != null) {
                    bookFlow.emit(null)
                }
                Unit
            }

            10 -> {
                val onError = payload as suspend (String) -> Unit
                var connection: HttpsURLConnection? = null
                try {
                    // Any exception in this block except cancellation lands in onError, including a JSON parse error
                    // or one thrown by the success callback, so the callback is never followed by
                    // a second call for its own failure.
                    connection = JsonRequest.urlOf(subject as JsonRequest).openConnection() as HttpsURLConnection
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("Accept", "application/json")
                    // Extra headers are set after Accept. setRequestProperty replaces existing
                    // values, so an Accept entry in the map overrides the default.
                    for ((key, value) in source as Map<String, String>) {
                        connection.setRequestProperty(key, value)
                    }
                    val responseCode = connection.responseCode
                    // Only exactly 200 is parsed. Any other code, such as 204, goes to onError
                    // with the code in the message.
                    if (responseCode == 200) {
                        val inputStream = connection.inputStream
                        val reader = BufferedReader(InputStreamReader(inputStream))
                        val builder = StringBuilder()
                        var line: String?
                        try {
                            // readLine drops line terminators and the lines are joined without
                            // separators. JSON parsing is unaffected, but newlines inside the body
                            // are lost.
                            while (reader.readLine().also { line = it } != null) {
                                builder.append(line)
                            }
                        } finally {
                            reader.close()
                            inputStream.close()
                        }
                        val json = JSONObject(builder.toString())
                        (target as suspend (JSONObject) -> Unit).invoke(json)
                    } else {
                        onError.invoke("Bad response code: $responseCode")
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so it propagates instead of being reported through
                    // onError.
                    throw e
                } catch (e: Exception) {
                    val message = e.message ?: e.toString()
                    onError.invoke(message)
                } finally {
                    // Runs on every path. connection is still null if building the URL or opening
                    // the connection threw.
                    connection?.disconnect()
                }
                Unit
            }

            else -> {
                val viewModel = payload as ChaptersViewModel
                val chaptersFlow = viewModel.chaptersFlow
                // Downloaded books read their chapters from the local copy
                if (viewModel.book.getDownloadState(viewModel.context, viewModel.fileStorage, viewModel.userPreferences) == 2) {
                    val response = viewModel.readCachedChapters()
                    // If the cached copy is null, nothing is emitted and the network is not tried
                    // either.
                    if (response != null) {
                        viewModel.chapters = response
                        chaptersFlow.emit(response)
                        viewModel.onChaptersUpdated(viewModel.currentChapterIndex)
                    }
                    return Unit
                }
                val result = viewModel.apiInterface.getChapters(viewModel.book.id)
                if (result.isSuccess) {
                    val response = result.getOrNull() as ChaptersListResponse
                    viewModel.chapters = response
                    chaptersFlow.emit(response)
                    viewModel.onChaptersUpdated(viewModel.currentChapterIndex)
                    val file = viewModel.book.getChaptersFile(viewModel.context, viewModel.fileStorage, viewModel.userPreferences)
                    // runCatching discards any failure of the IO-dispatcher StorageBlock step, so
                    // such a failure cannot undo the chapter list already emitted.
                    runCatching {
                        withContext(
                            Dispatchers.IO,
                            StorageBlock(file, viewModel, null, 18) as suspend CoroutineScope.() -> Any?
                        )
                    }
                }
                val error = result.exceptionOrNull()
                // A failure is only logged. chaptersFlow gets no emission, unlike the null that
                // branch 9 emits for a failed book load.
                if (error != null) {
                    Logger.log(viewModel, "Error retrieving chapters: $error")
                }
                Unit
            }
        }
    }
}
