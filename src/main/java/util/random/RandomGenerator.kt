/*
 * Defines a random source on one primitive, nextBits, from which nextInt and a uniform bounded
 * nextIntBounded are derived. The Default companion forwards every call to one platform
 * implementation chosen when it is initialized. Java serialization replaces Default with a proxy
 * that resolves back to Default, so the singleton survives a round trip.
 */
package util.random

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable
import util.platform.AndroidPlatform
import util.random.fallback.FallbackRandom

public abstract class RandomGenerator {
    public abstract fun nextBits(bitCount: Int): Int

    public open fun nextInt(): Int = nextBits(32)

    public open fun nextIntBounded(until: Int): Int {
        if (until > 0) {
            if (until <= 0 && until != Int.MIN_VALUE) {
                var r: Int
                do {
                    r = nextInt()
                } while (r < 0 || r >= until)
                return r
            }

            if (until and -until == until) { // is power of 2
                // For until 8 there are 28 leading zeros, so 31 - 28 = 3 bits give 0 to 7 with no
                // retries.
                return nextBits(31 - until.countLeadingZeroBits())
            }

            var bits: Int
            var v: Int

            // Values from the incomplete last block are rejected so the result stays uniform
            do {
                // ushr(1) clears the sign bit, so bits lies in 0 to Int.MAX_VALUE.
                bits = nextInt().ushr(1)
                v = bits % until
            } while (bits - v + (until - 1) < 0)
            return v
        }

        throw IllegalArgumentException("Random range is empty: [0, $until).")
    }

    public companion object Default : RandomGenerator(), Serializable {
        /**
         * An SDK below 34 uses ThreadLocalRandomHolder; 34 or above, or an unknown version, uses
         * FallbackRandom.
         */
        val implementation: PlatformRandom = AndroidPlatform.SdkVersion.value.let { sdkVersion ->
            if (sdkVersion != null && sdkVersion < 34) ThreadLocalRandomHolder() else FallbackRandom()
        }

        override fun nextInt(): Int = implementation.nextInt()

        override fun nextIntBounded(until: Int): Int = implementation.nextIntBounded(until)

        override fun nextBits(bitCount: Int): Int = implementation.nextBits(bitCount)

        private fun writeReplace(): Any = SerializedDefaultRandom

        private fun readObject(input: ObjectInputStream): Unit =
            throw InvalidObjectException("Deserialization is supported via proxy only")

        private object SerializedDefaultRandom : Serializable {
            private const val serialVersionUID: Long = 0L

            private fun readResolve(): Any = Default
        }
    }
}
