/*
 * A three-argument suspend lambda that takes an older and a newer ScopedPagedData, cancels the job
 * held by the older one's cache and returns the newer one. Each invoke builds a fresh instance
 * holding the pair, then runs invokeSuspend once. State 0 does the work and moves to state 1,
 * which only rethrows a failed result and returns the stored value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paging

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.Job

/** Keeps the newer of two values and cancels the job of the older one. */
class ExchangeStep(i: Int, completion: Continuation<Any?>?) : SuspendLambda(i, completion),
    Function3<Any?, Any?, Continuation<Any?>, Any?> {
    var state = 0
    var first: ScopedPagedData? = null
    var second: ScopedPagedData? = null

    override fun invoke(a: Any?, b: Any?, completion: Continuation<Any?>): Any? {
        val step = ExchangeStep(3, completion)
        step.first = a as ScopedPagedData?
        step.second = b as ScopedPagedData?
        return step.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        when (state) {
            0 -> {
                result.getOrThrow()
                // The older value must be non-null or this throws, while the newer one may be null
                // and is passed through as is.
                val p = first!!
                val next = second
                // After this, first holds the newer value, which is what state 1 returns on
                // resume.
                first = next
                state = 1
                (p.cache.job as Job).cancel(null)
                if (Unit == coroutineSuspended) {
                    return coroutineSuspended
                }
                return next
            }
            // If a failed result arrives, getOrThrow rethrows it instead of returning.
            1 -> {
                val p = first
                result.getOrThrow()
                return p
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
