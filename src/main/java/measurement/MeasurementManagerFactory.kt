/*
 * Supplies a type-0 MeasurementManagerImpl, which uses MeasurementManager.get, for the stored
 * context.
 */
package measurement

import android.content.Context

class MeasurementManagerFactory (
    val context: Context
) : (Context) -> MeasurementManagerImpl {

    override fun invoke(it: Context) =
        MeasurementManagerImpl(context, 0)
}
