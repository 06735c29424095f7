/*
 * Runs a coroutine as a job. The context is the parent context plus this object, and the start
 * mode decides how the block begins. Every outcome, success or failure, goes through resumeWith.
 * There a failure is wrapped in ReloadContinuation and handed to makeCompletingOnce. Unless that
 * returns COMPLETING_ALREADY, afterResume gets the token. onCompletionInternal later splits the
 * final state into onCancelledExceptionally or onSuccess, the two hooks subclasses override.
 */
package app.converters

import app.cancellable.startCoroutineCancellable
import app.threads.restoreThreadContext
import app.threads.updateThreadContext
import kotlinx.coroutines.CompletionHandlerException
import kotlinx.coroutines.DispatchException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

abstract class CoroutineBase<in T>(
    parentContext: CoroutineContext,
    active: Boolean
) : BaseJob(active), Continuation<T>, ScopeProvider {

    /**
     * The parent is looked up under JobElement.Key, so a context without such an element passes
     * null to initParentJob.
     */
    init {
        // initialize parent job
        initParentJob(parentContext[JobElement.Key])
    }

    /**
     * Built once at construction, so context and coroutineContext below always return this same
     * object.
     */
    @Suppress("LeakingThis")
    final override val context: CoroutineContext = parentContext + this

    final override val coroutineContext: CoroutineContext get() = context

    final override fun handleException(exception: CompletionHandlerException) {
        handleCoroutineException(context, exception)
    }

    /**
     * Called from onCompletionInternal with the wrapped failure and whether its handled flag reads
     * 1.
     */
    open fun onCancelledExceptionally(t: Throwable, handled: Boolean) {}

    open fun onSuccess(value: T) {}

    @Suppress("UNCHECKED_CAST")
    fun startCoroutine(start: CoroutineStartMode,
                       receiver: CoroutineBase<*>, block: suspend CoroutineBase<*>.() -> T
    ) {
        when (start) {
            // DEFAULT hands the block, receiver and this coroutine as completion to
            // startCoroutineCancellable.
            CoroutineStartMode.DEFAULT -> startCoroutineCancellable(block, receiver, this)
            // ATOMIC creates the coroutine, wraps it with the context's interceptor and resumes it
            // with Unit, so the first step goes through the dispatcher.
            CoroutineStartMode.ATOMIC -> block.createCoroutineUnintercepted(receiver, this).intercepted().resumeWith(Result.success(Unit))
            CoroutineStartMode.UNDISPATCHED -> {
                // runs the block in the current thread with this coroutine's thread context installed
                val value = try {
                    // The thread context is installed before the block runs, and the finally
                    // restores it whether the block returns, suspends or throws.
                    val oldValue = updateThreadContext(context, null)
                    try {
                        block.startCoroutineUninterceptedOrReturn(receiver, this)
                    } finally {
                        restoreThreadContext(context, oldValue)
                    }
                } catch (e: Throwable) {
                    // A DispatchException is unwrapped so the coroutine fails with its underlying
                    // cause.
                    val cause = if (e is DispatchException) e.cause else e
                    resumeWith(Result.failure(cause))
                    return
                }
                // On suspension the block later completes through resumeWith, since this is its
                // completion; a direct return completes now.
                if (value !== COROUTINE_SUSPENDED) {
                    resumeWith(Result.success(value as T))
                }
            }
            // LAZY starts nothing here.
            CoroutineStartMode.LAZY -> {}
        }
    }

    final override fun nameString(): String {
        return "${javaClass.simpleName} was cancelled"
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onCompletionInternal(state: Any?) {
        // A ReloadContinuation state is a failure; any other state, null included, is cast to T as
        // a success value.
        if (state is ReloadContinuation) {
            onCancelledExceptionally(state.cause, ReloadContinuation.handledUpdater.get(state) == 1);
        } else {
            onSuccess(state as T)
        }
    }

    final override fun resumeWith(result: Result<T>) {
        val exception = result.exceptionOrNull()
        val state = if (exception != null) {
            ReloadContinuation(exception, false)
        } else {
            result.getOrNull()
        }
        // A second resume returns early on COMPLETING_ALREADY, so afterResume runs once.
        val token = makeCompletingOnce(state)
        if (token === COMPLETING_ALREADY) return
        afterResume(token)
    }
}
