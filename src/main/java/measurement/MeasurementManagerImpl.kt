package measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context

/**
 * Type 0 is what MeasurementManagerFactory passes. Only type 1 goes through getSystemService.
 */
class MeasurementManagerImpl(
    context: Context,
    type: Int
) : AbstractMeasurementManager(
    // Type 1 looks the manager up as a system service, every other type uses MeasurementManager.get.
    if (type == 1) {
        context.getSystemService(MeasurementManager::class.java)
    } else {
        MeasurementManager.get(context)
    }
)
