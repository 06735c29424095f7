/*
 * On cancellation, disposes the handle of each element in handles in array order; an empty array
 * does nothing.
 */
package app.converters

class DisposeHandlersOnCancel(
    val handles: Array<out AdType>
): CancelHandler  {
    override fun onCancel(cause: Throwable?) {
        dispose()
    }
    fun dispose() {
        for (handle in handles) handle.handle.dispose()
    }
    override fun toString(): String = "DisposeHandlersOnCancel[${handles}]"
}
