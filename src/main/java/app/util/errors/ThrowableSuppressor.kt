package app.util.errors

import app.util.platform.BaseThrowableSuppressor

/**
 * Adds a suppressed exception through [Throwable.addSuppressed], using the base
 * implementation on Android API levels below 19.
 */
open class ThrowableSuppressor : BaseThrowableSuppressor() {

    override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // A null version, from failed reflection or a non-positive value, takes the direct
        // addSuppressed path. addSuppressed exists from API 19.
        if (SdkVersion.sDK_INT != null && SdkVersion.sDK_INT < 19) {
            // fallback
            super.addSuppressedSafely(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    object SdkVersion {
        /**
         * This is read once by reflection. Any failure, such as the Android Build class being
         * absent, yields null instead of throwing.
         */
        val sDK_INT: Int? = try {
            val cls = Class.forName("android.os.Build\$VERSION")
            val result = cls.getField("SDK_INT")[null] as Int
            if (result > 0) result else null
        } catch (ex: Throwable) {
            null
        }
    }
}
