/*
 * Adapts two kinds of target into one FlowCollector. With kind 0, each value is cast to PagedData
 * and sent on the channel of a ChannelScope, so emit suspends whenever that send suspends. With
 * any other kind, each value is cast to StateSnapshot and stored in an AtomicReference, replacing
 * the one held before. Equality and hashing both go through a function reference built from kind
 * and target.
 */
package app.paging

import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.FlowCollector
import state.StateSnapshot

/** Flow collector that forwards each value to a channel scope or to an atomic reference. */
class CollectorAdapter(
    val kind: Int,
    val target: Any?,
) : FlowCollector<Any?>, FunctionAdapter {
    override suspend fun emit(value: Any?) {
        // Only 0 is tested here, so every nonzero kind takes the AtomicReference path, and the
        // target must have the matching type or the cast throws.
        when (kind) {
            0 -> {
                val scope = target as ChannelScope
                val data = value as PagedData
                scope.channel.send(data)
            }
            else -> {
                val k = value as StateSnapshot
                @Suppress("UNCHECKED_CAST")
                (target as AtomicReference<Any?>).set(k)
            }
        }
    }

    /**
     * Another collector is equal only if it is also a FunctionAdapter whose delegate reference
     * compares equal to this one.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is FlowCollector<*>) return false
        if (other !is FunctionAdapter) return false
        return functionDelegate == other.functionDelegate
    }

    /**
     * The arity and flags passed here take part in the delegate's equality.
     */
    override fun getFunctionDelegate(): kotlin.Function<*> = when (kind) {
            0 -> FunctionReferenceImpl(
                2,
                target as ChannelScope,
                ChannelScope::class.java,
                "send",
                "send(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                0,
            )
            else -> AdaptedFunctionReference(
                2,
                target as AtomicReference<*>,
                AtomicReference::class.java,
                "set",
                "set(Ljava/lang/Object;)V",
                4,
            )
        }

    /**
     * Hashes the same delegate that equals compares, so equal adapters hash alike.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
