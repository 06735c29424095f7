/*
 * Picks a measurement manager by the reported ad services versions and wraps it in a
 * MeasurementManagerFacade, or yields null when neither version is high enough.
 */
package app.measurement

import adservices.AdServicesInfo
import adservices.BackCompatManager
import android.content.Context
import android.util.Log
import measurement.MeasurementManager
import measurement.MeasurementManagerCompatFactory
import measurement.MeasurementManagerImpl

abstract class MeasurementManagerFactory {
    companion object {

        // Returns null when neither the platform nor the extension services offer the measurement API.
        @JvmStatic
        fun from(context: Context): MeasurementManagerFacade? {
            Log.d("MeasurementManager", "AdServicesInfo.version=${AdServicesInfo.version()}")
            val androidApi: MeasurementManager? = when {
                // The platform is checked first, so from version 5 on the extension services are
                // never asked; version 4 falls through to the extension check.
                AdServicesInfo.version() >= 5 ->
                    MeasurementManagerImpl(context, 1)

                AdServicesInfo.extServicesVersion() >= 9 ->
                    BackCompatManager.getManager(context, "MeasurementManager", MeasurementManagerCompatFactory(context))
                        as MeasurementManager

                else -> null
            }
            // A facade is built only around a non-null manager.
            return androidApi?.let { MeasurementManagerFacade(it) }
        }
    }
}
