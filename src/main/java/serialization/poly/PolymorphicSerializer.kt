package serialization.poly

import app.playback.SwitchingFunction
import kotlin.LazyThreadSafetyMode.PUBLICATION
import types.ContextKey

/**
 * Polymorphic serializer for values declared as [baseClass]; its descriptor is created lazily.
 */
class PolymorphicSerializer<T : Any>(
    val baseClass: ContextKey<T>
) : qj.b_2<T>() {

    val entries: kotlin.collections.a0_2 = kotlin.collections.a0_2.b

    /**
     * PUBLICATION lets concurrent callers each build the descriptor, but only the first stored
     * value is kept and returned.
     */
    override val descriptor: oj.e_2 by lazy(PUBLICATION, SwitchingFunction(6, this))

    override fun a(): ContextKey<T> = baseClass

    override fun toString(): String =
        "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
