/*
 * A serializers module whose lookups all come back empty: contextual and polymorphic default
 * lookups return null, hasDefaultSerializers reports false, and dumpTo passes nothing to the
 * collector. Its five constructor maps are exposed as public JVM fields.
 */
package serialization.modules

import kotlin.collections.b0_2
import kotlin.jvm.internal.h_2
import reflection.ContextKey
import serialization.collectors.ModuleCollector
import serialization.core.KSerializer

public class SerializersModuleImpl(
    @JvmField public val class2ContextualFactory: b0_2,
    @JvmField public val polyBase2Serializers: b0_2,
    @JvmField public val polyBase2DefaultSerializerProvider: b0_2,
    @JvmField public val polyBase2NamedSerializers: b0_2,
    @JvmField public val polyBase2DefaultDeserializerProvider: b0_2
) : SerializersModule() {
    override fun getContextual(kClass: ContextKey, typeArgumentsSerializers: List<KSerializer>): KSerializer? {
        return null
    }

    /**
     * baseClass is cast to h_2 without a check, so a key of another type throws ClassCastException
     * rather than returning null.
     */
    override fun getPolymorphicDefaultSerializer(baseClass: ContextKey, value: Any): KSerializer? {
        // No default serializer is provided, whether or not the value is an instance of the base class
        if (!(baseClass as h_2).e(value)) return null
        return null
    }

    override fun getPolymorphicDefaultDeserializer(
        serializedClassName: String?,
        baseClass: ContextKey
    ): KSerializer? {
        return null
    }

    override fun hasDefaultSerializers(): Boolean = false

    override fun dumpTo(collector: ModuleCollector) {
        // Nothing is reported to the collector
    }
}
