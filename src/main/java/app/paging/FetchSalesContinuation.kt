/*
 * One suspend-lambda class whose caseIndex picks among five bodies. Each body takes a
 * FlowCollector and a value and emits one derived value. Case 0 wraps PagedData in ScopedPagedData
 * with the captured scope. Case 1 builds PagedData from a PageGeneration's snapshot, adding a
 * retry receiver and a hint receiver. Case 2 runs a captured suspend function on the value, case 3
 * feeds a two-element array to a PairCombiner, and any other index logs a Throwable and emits a
 * fallback SessionRecord. invoke makes a fresh instance per call that carries the collector and
 * value, and stateIndex records where invokeSuspend resumes after a suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.paging

import android.util.Log
import com.google.android.material.internal.RetryReceiver
import flows.TransformFlow
import hints.SnapshotHintReceiver
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.FlowCollector
import scopes.PagingScope
import sessions.SessionRecord
import sessions.SessionStore
import yads.PairCombiner

/** Suspend lambdas over a flow collector; [caseIndex] selects which body runs. */
class FetchSalesContinuation : SuspendLambda, Function3<Any?, Any?, Continuation<Any?>, Any?> {
    /**
     * Selects case 1, capturing the fetcher, and the accessor argument is not stored.
     */
    constructor(fetcher: PagingFetcher, accessor: RemoteAccessor?, completion: Continuation<Any?>?) : super(
        3,
        completion,
    ) {
        this.caseIndex = 1
        this.captured = fetcher
    }

    /**
     * Selects case 0, capturing the scope.
     */
    constructor(completion: Continuation<Any?>?, scope: PagingScope) : super(3, completion) {
        this.caseIndex = 0
        this.captured = scope
    }

    /**
     * General form, used here for case 3 with a PairCombiner and case 4 with a SessionStore.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(
        3,
        completion,
    ) {
        this.caseIndex = caseIndex
        this.captured = captured
    }

    constructor(function: Function2<*, *, *>, completion: Continuation<Any?>?) : super(3, completion) {
        this.caseIndex = 2
        // The function must actually be a SuspendLambda, or this cast throws.
        this.captured = function as SuspendLambda
    }

    /**
     * Each call builds a new instance, so separate collections never share stateIndex, collector
     * or resultValue.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Continuation<Any?>): Any? {
        val col = p1 as FlowCollector<Any?>?
        val wrapped =
            when (caseIndex) {
                0 -> FetchSalesContinuation(p3, captured as PagingScope).also {
                    it.collector = col
                    it.resultValue = p2
                }
                1 -> FetchSalesContinuation(captured as PagingFetcher, null, p3).also {
                    it.collector = col
                    it.resultValue = p2
                }
                2 -> FetchSalesContinuation((captured as SuspendLambda) as Function2<*, *, *>, p3).also {
                    it.collector = col
                    it.resultValue = p2
                }
                3 -> {
                    // For case 3 the value must be an array, whose first two elements are later
                    // combined.
                    val args = p2 as Array<Any?>
                    FetchSalesContinuation(captured as PairCombiner, p3, 3).also {
                        it.collector = col
                        it.resultValue = args
                    }
                }
                else -> {
                    // Every index other than 0 to 3 lands here, so the value must be a Throwable.
                    val error = p2 as Throwable
                    FetchSalesContinuation(captured as SessionStore, p3, 4).also {
                        it.collector = col
                        it.resultValue = error
                    }
                }
            }
        return wrapped.invokeSuspend(Result.success(Unit))
    }

    /**
     * Value 0 means not yet started and 1 means waiting on the first suspending call. In cases 2
     * and 3, value 2 means waiting on the final emit.
     */
    var stateIndex = 0
    var collector: FlowCollector<Any?>? = null
    var resultValue: Any? = null
    val caseIndex: Int
    val captured: Any?

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (caseIndex) {
            0 -> {
                when (stateIndex) {
                    0 -> {
                        result.getOrThrow()
                        val col = collector!!
                        val data = resultValue as PagedData
                        val scope = captured as PagingScope
                        val page = ScopedPagedData(scope, data)
                        // Set before emitting so that a resume after suspension goes to state 1,
                        // which only checks the result.
                        stateIndex = 1
                        if (col.emitWith(page, this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                val fetcher = captured as PagingFetcher
                when (stateIndex) {
                    0 -> {
                        result.getOrThrow()
                        val col = collector!!
                        val generation = resultValue as PageGeneration
                        // The emitted PagedData is a transformed view of the snapshot's page
                        // events, not the events themselves.
                        val pageEvents = generation.snapshot.pageEvents
                        val transform = PageEventTransform(2, 1, null)
                        val flow = TransformFlow(pageEvents, transform, 2)
                        val retryEventBus = fetcher.retryEventBus
                        val receiver = RetryReceiver()
                        // The receiver gets both the fetcher and its retry event bus.
                        receiver.fetcher = fetcher
                        receiver.retryEventBus = retryEventBus
                        val snapshot = generation.snapshot
                        val hints = SnapshotHintReceiver(snapshot)
                        val cachedEvent = EmptyEventSupplier.INSTANCE
                        val data = PagedData(flow, receiver, hints, cachedEvent)
                        stateIndex = 1
                        if (col.emitWith(data, this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            2 -> {
                val col: FlowCollector<Any?>
                val value: Any?
                when (stateIndex) {
                    0 -> {
                        result.getOrThrow()
                        col = collector!!
                        val argument = resultValue
                        val transform = captured as SuspendLambda
                        // Stored back so that state 1 can still reach the collector after the
                        // transform suspends and resumes.
                        collector = col
                        stateIndex = 1
                        // Passing this as the continuation means a suspended transform delivers
                        // its result later through result, which state 1 reads.
                        value = (transform as Function2<Any?, Continuation<Any?>, Any?>).invoke(argument, this)
                        if (value == suspended) return suspended
                    }
                    1 -> {
                        col = collector!!
                        value = result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Cleared before the final emit, since state 2 needs only to finish.
                collector = null
                stateIndex = 2
                if (col.emitWith(value, this) == suspended) return suspended
                return Unit
            }
            3 -> {
                val col: FlowCollector<Any?>
                val value: Any?
                when (stateIndex) {
                    0 -> {
                        result.getOrThrow()
                        col = collector!!
                        val args = resultValue as Array<Any?>
                        val combiner =
                            (captured as PairCombiner) as Function3<Any?, Any?, Continuation<Any?>, Any?>
                        // An array with fewer than two elements makes these reads throw
                        // ArrayIndexOutOfBoundsException.
                        val first = args[0]
                        val second = args[1]
                        collector = col
                        stateIndex = 1
                        // As in case 2, a suspended combiner resumes into state 1, which takes its
                        // result from result.
                        value = combiner.invoke(first, second, this)
                        if (value == suspended) return suspended
                    }
                    1 -> {
                        col = collector!!
                        value = result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                collector = null
                stateIndex = 2
                if (col.emitWith(value, this) == suspended) return suspended
                return Unit
            }
            else -> {
                when (stateIndex) {
                    0 -> {
                        result.getOrThrow()
                        val col = collector!!
                        val ex = resultValue as Throwable
                        // A new session is generated on the spot, so the flow still emits a record
                        // even though the exception occurred.
                        val fallback = (captured as SessionStore).generator.newSession(null)
                        val record = SessionRecord(fallback, null, null)
                        // The log line carries both the exception message and the fallback
                        // session's id.
                        Log.d(
                            "FirebaseSessions",
                            "Init session datastore failed with exception message: ${ex.message}. Emit fallback session " + fallback.id,
                        )
                        collector = null
                        stateIndex = 1
                        if (col.emitWith(record, this) == suspended) return suspended
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}

// Calls the suspending emit with an explicit continuation; returns COROUTINE_SUSPENDED when it suspends.
private fun FlowCollector<Any?>.emitWith(value: Any?, continuation: Continuation<Any?>): Any? =
    (FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Any?>, Any?>)
        .invoke(this, value, continuation)
