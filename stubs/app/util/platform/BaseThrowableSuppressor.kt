// Stand-in for the Kotlin standard library's internal platform base (not public), as
// app/util/errors/ThrowableSuppressor extends it: adds a suppressed exception where the platform has the method.
package app.util.platform

open class BaseThrowableSuppressor {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        val addSuppressed = Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }
        addSuppressed?.invoke(cause, exception)
    }
}
